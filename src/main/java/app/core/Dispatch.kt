/*
 * Posts block to the main looper, so it runs later on the main thread, even when called from it.
 */
package app.core

import android.os.Handler
import android.os.Looper
import app.magnet.InvokeRunnable

fun dispatch(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(InvokeRunnable(block))
}
