/*
 * Gson model of a payment error body; the JSON key error_code maps to errorCode.
 */
package app.core.api

import com.google.gson.annotations.SerializedName

data class PayErrorData(@SerializedName("error_code") var errorCode: Int = 0, var message: String? = null)
