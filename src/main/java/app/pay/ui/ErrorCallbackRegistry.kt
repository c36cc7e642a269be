/*
 * Keeps one process-wide list of error listeners. addCallback skips any listener already present
 * by equals, and added listeners stay referenced while they are in the list.
 */
package app.pay.ui

object ErrorCallbackRegistry {

    val callbacks: MutableList<ErrorListener> = mutableListOf()

    fun addCallback(callback: ErrorListener) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    interface ErrorListener {
        fun onWarning(code: Int, msg: String)

        fun onError(code: Int, msg: String)
    }
}
