/*
 * Immutable account data: mobile, remaining count and expiry value.
 */
package com.velnoza.rocket.bean

data class UserAccount(
    val mobile: String,
    val remainderTimes: Int,
    val expireTime: Long,
)
