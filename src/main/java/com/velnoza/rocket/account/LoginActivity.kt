/*
 * Runs the login screen: two inputs with clear buttons, links to password recovery and feedback,
 * and a login button that validates input before queueing a LoginCallback. All user-facing
 * messages go through the view model's message LiveData, which is observed here and shown as a
 * toast. An integer state LiveData drives the progress dialog: 0 opens it, 1 closes it and
 * finishes the screen, and 2 only closes it.
 */
package com.velnoza.rocket.account

import app.core.common.showToast
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.core.api.HttpRequests
import app.core.common.hideKeyboard
import app.core.main.AppHolder
import com.velnoza.rocket.BaseActivity
import app.account.LoginCallback
import app.account.LoginViewModel
import com.velnoza.app.feedback.FeedbackActivity
import com.velnoza.rocket.R
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    override fun getTitleRes(): Int = R.string.login

    @Suppress("IfThenToSafeAccessWithElvis")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Scoped to this activity, so the same view model and its LiveData survive rotation.
        val loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        clearMobile.setOnClickListener {
            mobileEdit.setText("")
        }
        clearPassword.setOnClickListener {
            passwordEdit.setText("")
        }
        mobileEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each clear button is hidden while its field is empty and shown once it has text.
                clearMobile.visibility = if (s == null || s!!.isEmpty()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        passwordEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                clearPassword.visibility = if (s == null || s!!.isEmpty()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        forgetPassword.setOnClickListener {
            val intent = Intent(this, FindPasswordActivity::class.java)
            startActivity(intent)
        }
        login.setOnClickListener {
            hideKeyboard(this)
            val mobile = mobileEdit.text.toString()
            val password = passwordEdit.text.toString()
            // The trimmed values are used both for validation and for the request, so surrounding
            // spaces never reach the server.
            var m = mobile.trim()
            val p = password.trim()

            // A valid mobile number is an 11-digit number starting with 1
            val mobileValid = try {
                // For example, "13800000000" parses to a value inside the range and passes,
                // "1380000" falls below it, and "abc" throws and yields false.
                m.toLong() in 10000000001..19999999999
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                false
            }

            // Checks run in this order and only the first failure is reported; an empty number
            // also fails parsing, but the empty message wins because it is tested first.
            if (m.isEmpty()) {
                loginViewModel.message.value = AppHolder.app.getString(R.string.mobile_empty)
            } else if (!mobileValid) {
                loginViewModel.message.value = AppHolder.app.getString(R.string.mobile_incorrect)
            } else if (p.isEmpty()) {
                loginViewModel.message.value = AppHolder.app.getString(R.string.password_empty)
            } else if (p.length > 20) {
                loginViewModel.message.value = AppHolder.app.getString(R.string.password_too_length)
            } else {
                // The state is set before enqueueing so the progress dialog is already up when the
                // request starts.
                loginViewModel.state.value = 0
                val task = LoginCallback(loginViewModel, m, p)
                HttpRequests.enqueueDefault(task)
            }
        }
        help.setOnClickListener {
            startActivity(FeedbackActivity.newIntent(this))
        }
        loginViewModel.state.observe(this, Observer {
            when (it) {
                0 -> {
                    // Non-cancelable, so the user cannot leave the dialog until a state of 1 or 2
                    // arrives.
                    showProgressDialog(cancelable = false)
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

        loginViewModel.message.observe(this, Observer {
            showToast(it)
        })
    }


}
