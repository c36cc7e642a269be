/*
 * Gson-mapped record holding a product id, an integer pay id and the Product list read from its
 * products field.
 */
package com.velnoza.app.pay

import com.google.gson.annotations.SerializedName

data class Show(@SerializedName("product_id") private val productID: String,
                @SerializedName("pay_id") private val payID: Int,
                @SerializedName("products") private val products: List<Product>) {

    fun getProductID() = productID

    fun getPayID() = payID

    fun getProducts() = products
}
