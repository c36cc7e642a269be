/*
 * Gson-mapped product with an id, subject, body and two integer amounts read from original_amount
 * and current_amount. Its fields are private and exposed only through getters.
 */
package com.velnoza.app.pay

import com.google.gson.annotations.SerializedName

data class Product(@SerializedName("product_id") private val productID: String,
                   @SerializedName("subject") private val subject: String,
                   @SerializedName("body") private val body: String,
                   @SerializedName("original_amount") private val originalAmount: Int,
                   @SerializedName("current_amount") private val currentAmount: Int) {

    fun getProductID() = productID

    fun getSubject() = subject

    fun getBody() = body

    fun getOriginalAmount() = originalAmount

    fun getCurrentAmount() = currentAmount
}
