/*
 * Holds a payment order read from JSON with Gson, where @SerializedName maps each snake_case key
 * to a property, such as prepay_id to prepayID and package to pkg.
 */
package com.velnoza.app.pay

import com.google.gson.annotations.SerializedName

data class WeChatPayOrder(
    @SerializedName("app_id")
    val weChatAppID: String,
    @SerializedName("mch_id")
    val mchID: String,
    @SerializedName("prepay_id")
    val prepayID: String,
    @SerializedName("package")
    val pkg: String,
    @SerializedName("nonce_str")
    val nonce: String,
    @SerializedName("timestamp")
    val timestamp: String,
    @SerializedName("sign")
    val sign: String,
    @SerializedName("order_id")
    val orderID: String,
)
