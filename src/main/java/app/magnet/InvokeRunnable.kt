/*
 * Wraps a no-argument lambda as a Runnable that calls it each time run is called.
 */
package app.magnet

class InvokeRunnable(
    private val callback: () -> Unit
) : Runnable {

    override fun run() {
        callback()
    }
}
