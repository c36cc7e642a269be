package app.account

import g.i.p
import g.i.v

class RegisterViewModel : v() {
    val state = p<Int>()
    val messageRes = p<Int>()
    val message = p<String>()

    // Accepts 11-digit numbers starting with 1.
    fun isValidPhone(phone: String): Boolean {
        return try {
            val phoneNumber = phone.toLong()
            // Range allows 11 digits starting with 1; non-numeric or Long-overflowing input yields
            // false.
            phoneNumber in 10000000001L..19999999999L
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            false
        }
    }
}
