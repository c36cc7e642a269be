/*
 * Account screen that shows remaining times and expiry date and links to password change and
 * recharge. onCreate wires the rows and observes the AccountInfoViewModel LiveData. onResume
 * resets those values and queues an AccountInfoLoader with the same view model, so anything it
 * posts there reaches the observers set up in onCreate.
 */
package com.velnoza.rocket.account

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import app.core.main.AppHolder
import com.velnoza.rocket.BaseActivity
import app.account.AccountInfoLoader
import app.account.AccountInfoViewModel
import app.core.api.HttpRequests
import app.core.common.showToastRes
import com.velnoza.rocket.R
import com.velnoza.rocket.alipay.RocketPayActivity
import com.velnoza.rocket.common.MoreItemLayout

class AccountActivity : BaseActivity() {

    lateinit var viewModel: AccountInfoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        viewModel = ViewModelProviders.of(this).get(AccountInfoViewModel::class.java)
        findViewById<MoreItemLayout>(R.id.changePassword).setTitle(R.string.change_password)
        findViewById<MoreItemLayout>(R.id.changePassword).setOnClickListener {
            startActivity(Intent(this, PasswordActivity::class.java))
        }
        findViewById<MoreItemLayout>(R.id.recharge).setTitle(R.string.recharge)
        findViewById<MoreItemLayout>(R.id.recharge).setOnClickListener {
            startActivity(RocketPayActivity.createIntent(this, ""))
        }
        // 0 shows the progress dialog and 1 dismisses it; other values are ignored.
        viewModel.loadState.observe(this) { state ->
            when (state) {
                0 -> showProgressDialog()
                1 -> dismissProgressDialog()
            }
        }
        viewModel.errorResId.observe(this) { resId ->
            showToastRes(resId)
        }
        viewModel.remainderTimes.observe(this) {
            findViewById<MoreItemLayout>(R.id.remainderTimes).setTitle(it)
        }
        viewModel.expireTime.observe(this) {
            findViewById<MoreItemLayout>(R.id.expireTime).setTitle(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so data is reloaded each time the screen comes back. Placeholders
        // of 0 times and "--" show until the loader posts real values.
        viewModel.loadState.postValue(0)
        viewModel.remainderTimes.postValue(
            AppHolder.app.getString(
                R.string.remainder_times,
                0
            )
        )
        viewModel.expireTime.postValue(
            AppHolder.app.getString(
                R.string.expire_time,
                "--"
            )
        )
        HttpRequests.enqueueDefault(AccountInfoLoader(viewModel))
    }

    override fun getTitleRes(): Int {
        return R.string.account
    }
}
