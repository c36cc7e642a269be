package app.account

import g.i.p
import g.i.v

/**
 * ChangePasswordCallback sets state 1 after success and 2 after failure.
 */
class ChangePasswordViewModel : v() {
    val state = p<Int>()
    val message = p<String>()
}
