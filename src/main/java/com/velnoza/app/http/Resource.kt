/*
 * Wraps a payload with a Status whose integer code marks success or one failure kind; msg defaults
 * to an empty string.
 */
package com.velnoza.app.http

data class Resource<out T>(val status: Status, val t: T) {

    /**
     * True only for code 1, so any other code, including an unknown one, counts as a failure.
     */
    fun successful(): Boolean = status.code == Status.SUCCESSFUL

    data class Status(val code: Int, val msg: String = "") {

        companion object {
            const val SUCCESSFUL = 1
            const val HTTP_RESPONSE_NULL = 2
            const val HTTP_IO_EXCEPTION = 3
            const val HTTP_ILLEGAL_STATE = 4
            const val JSON_SYNTAX_ERROR = 5
        }
    }

    companion object
}
