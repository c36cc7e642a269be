package app.account

import g.i.p
import g.i.v

class LoginViewModel : v() {
    val state = p<Int>()
    val message = p<String>()
    var cancelled = false

    /**
     * Once set, LoginCallback ignores successful responses for this model.
     */
    override fun b() {
        cancelled = true
    }
}
