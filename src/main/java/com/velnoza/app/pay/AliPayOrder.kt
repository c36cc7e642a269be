/*
 * Gson-mapped order that holds the order id and parameter string read from the JSON fields
 * order_id and params.
 */
package com.velnoza.app.pay

import com.google.gson.annotations.SerializedName

data class AliPayOrder(@SerializedName("order_id") private val orderID: String,
                       @SerializedName("params") private val params: String) {

    fun getOrderID() = orderID

    fun getParams() = params
}
