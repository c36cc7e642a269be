/*
 * Immutable user ID, mobile and token; equality compares all three.
 */
package com.velnoza.rocket.bean

data class UserToken(val userID: String, val mobile: String, val token: String)
