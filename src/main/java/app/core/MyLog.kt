/*
 * Debug logging whose tag is computed from the owner's class by SimpleNameFunction.
 */
package app.core

import android.util.Log

object MyLog {
    fun d(owner: Any, msg: String) {
        Log.d(SimpleNameFunction(owner.javaClass)(), msg)
    }
}
