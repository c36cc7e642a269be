/*
 * Runs the change-password screen: it checks the old and new passwords, then queues a
 * ChangePasswordCallback with the trimmed values. It shares the login screen's pattern, with an
 * integer state LiveData driving the progress dialog and a message LiveData shown as toasts. State
 * 0 opens the dialog, 1 closes it and finishes the activity, and 2 only closes it.
 */
package com.velnoza.rocket.account

import app.core.common.showToast
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.core.api.HttpRequests
import app.core.common.hideKeyboard
import app.core.main.AppHolder
import com.velnoza.rocket.BaseActivity
import app.account.ChangePasswordCallback
import app.account.ChangePasswordViewModel
import com.velnoza.rocket.R
import kotlinx.android.synthetic.main.activity_password.*

class PasswordActivity : BaseActivity() {
    override fun getTitleRes() = R.string.change_password

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password)
        val passwordViewModel = ViewModelProviders.of(this).get(ChangePasswordViewModel::class.java)
        ok.setOnClickListener {
            hideKeyboard(this)
            // The initializer still refers to the synthetic view, because a local is not in scope
            // inside its own initializer; after this line the name means the string.
            var oldPassword = oldPassword.text.toString().trim()
            var newPassword = newPassword.text.toString().trim()
            when {
                oldPassword.isEmpty() -> passwordViewModel.message.value = AppHolder.app.getString(R.string.old_password_empty)
                newPassword.isEmpty() -> passwordViewModel.message.value = AppHolder.app.getString(R.string.new_password_empty)
                // Only the new password is length-limited; an old password of any length is sent
                // as typed, minus outer spaces.
                newPassword.length > 20 -> passwordViewModel.message.value = AppHolder.app.getString(R.string.password_too_length)
                else -> {
                    passwordViewModel.state.value = 0
                    val task = ChangePasswordCallback(passwordViewModel, oldPassword, newPassword)
                    HttpRequests.enqueueDefault(task)
                }
            }
        }
        passwordViewModel.state.observe(this, Observer {
            when (it) {
                0 -> {
                    showProgressDialog()
                }
                1 -> {
                    dismissProgressDialog()
                    finish()
                }
                2 -> {
                    dismissProgressDialog()
                }
            }
        })

        passwordViewModel.message.observe(this, Observer {
            showToast(it)
        })
    }
}
