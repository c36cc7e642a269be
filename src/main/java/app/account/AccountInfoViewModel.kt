package app.account

import g.i.p
import g.i.v

/**
 * loadState is set to 1 by AccountInfoLoader whether loading succeeded or failed.
 */
class AccountInfoViewModel : v() {
    val remainderTimes = p<String>()
    val expireTime = p<String>()
    val loadState = p<Int>()
    val errorResId = p<Int>()
}
