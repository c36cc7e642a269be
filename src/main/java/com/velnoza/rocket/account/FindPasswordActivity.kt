/*
 * Password reset screen: the user enters a mobile number, requests a verification code, then
 * submits a new password. Input is checked locally before a FetchCodeCallback or
 * ResetPasswordCallback is queued with the RegisterViewModel. The activity and those callbacks
 * talk through the view model's state, messageRes and message LiveData. A main-looper handler runs
 * a countdown on the get-code button and keeps its listener detached until resetGetCodeButton
 * restores it.
 */
package com.velnoza.rocket.account

import app.core.common.showToast
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.velnoza.rocket.BaseActivity
import app.account.FetchCodeCallback
import app.account.RegisterViewModel
import app.account.ResetPasswordCallback
import app.core.api.HttpRequests
import app.core.common.hideKeyboard
import app.core.common.showToastRes
import com.velnoza.rocket.R
import kotlinx.android.synthetic.main.activity_find_password.*

class FindPasswordActivity : BaseActivity() {

    // Kept as a field so resetGetCodeButton can reattach the same listener after the countdown has
    // removed it.
    private val getCodeListener = View.OnClickListener {
        val mobile = mobileEdit.text.toString().trim()
        if (mobile.isEmpty()) {
            viewModel.messageRes.postValue(R.string.mobile_empty)
            return@OnClickListener
        }
        if (!viewModel.isValidPhone(mobile)) {
            viewModel.messageRes.postValue(R.string.mobile_incorrect)
            return@OnClickListener
        }
        // Uses value, not postValue, so the state-4 observer starts the countdown and detaches
        // this listener right away, before the request is queued; that blocks double taps.
        viewModel.state.value = 4
        HttpRequests.enqueueDefault(FetchCodeCallback(viewModel, mobile))
    }

    lateinit var viewModel: RegisterViewModel
    // Shared by the handler and the state observer; state 4 resets it to 60.
    private var countdown = 60

    private val countdownHandler = CountdownHandler(Looper.getMainLooper())

    inner class CountdownHandler(looper: Looper) : Handler(looper) {
        // Shows the current number, then decrements. Trace: it shows 60, 59, … 0; after 0 the
        // counter becomes -1, the check fails and the button resets. That is 61 ticks one second
        // apart.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            getCode.text = countdown.toString()
            if (--countdown >= 0) {
                sendEmptyMessageDelayed(0, 1000)
            } else {
                resetGetCodeButton()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_password)

        viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        mobileEdit.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The clear icon appears only while the field has text; INVISIBLE keeps its layout
                // space so the field does not shift.
                if (s == null || s.isEmpty()) {
                    clearMobile.visibility = View.INVISIBLE
                } else {
                    clearMobile.visibility = View.VISIBLE
                }
            }
        })
        clearMobile.setOnClickListener {
            mobileEdit.setText("")
        }
        passwordEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    clearPassword.visibility = View.INVISIBLE
                } else {
                    clearPassword.visibility = View.VISIBLE
                }
            }
        })
        clearPassword.setOnClickListener {
            passwordEdit.setText("")
        }
        // Sets the initial label and attaches getCodeListener; without this the button would do
        // nothing at first.
        resetGetCodeButton()
        submit.setOnClickListener {
            hideKeyboard(this)
            // Values are trimmed, so surrounding spaces never count toward emptiness or the
            // 20-character limit.
            val mobile = mobileEdit.text.toString().trim()
            val verificationCode = verificationCodeEdit.text.toString().trim()
            val password = passwordEdit.text.toString().trim()
            // Checks run in order and stop at the first failure, showing only that message. For
            // example, an empty code with an empty password reports only the code.
            if (mobile.isEmpty()) {
                viewModel.messageRes.postValue(R.string.mobile_empty)
                return@setOnClickListener
            }
            if (!viewModel.isValidPhone(mobile)) {
                viewModel.messageRes.postValue(R.string.mobile_incorrect)
                return@setOnClickListener
            }
            if (verificationCode.isEmpty()) {
                viewModel.messageRes.postValue(R.string.verification_code_empty)
                return@setOnClickListener
            }
            if (password.isEmpty()) {
                viewModel.messageRes.postValue(R.string.password_empty)
                return@setOnClickListener
            }
            // A 21-character password is rejected; exactly 20 is accepted.
            if (password.length > 20) {
                viewModel.messageRes.postValue(R.string.password_too_length)
                return@setOnClickListener
            }
            viewModel.state.postValue(1)
            HttpRequests.enqueueDefault(ResetPasswordCallback(viewModel, mobile, verificationCode, password))
        }
        viewModel.messageRes.observe(this) { messageRes ->
            showToastRes(messageRes)
        }
        viewModel.message.observe(this) { message ->
            showToast(message)
        }
        // States 1 and 4 are set in this screen; the others are posted elsewhere. 1 and 4 show
        // progress, 2 closes the screen, 3 and 5 only dismiss, and 6 also re-enables the get-code
        // button before the countdown ends.
        viewModel.state.observe(this) { state ->
            when (state) {
                1 -> {
                    showProgressDialog()
                }
                2 -> {
                    dismissProgressDialog()
                    finish()
                }
                3 -> {
                    dismissProgressDialog()
                }
                4 -> {
                    showProgressDialog()
                    // Reset before the first tick, so a repeated request restarts from 60 instead
                    // of continuing the old count.
                    countdown = 60
                    countdownHandler.sendEmptyMessage(0)
                    getCode.setOnClickListener(null)
                }
                5 -> {
                    dismissProgressDialog()
                }
                6 -> {
                    dismissProgressDialog()
                    resetGetCodeButton()
                }
            }
        }
    }


    override fun onDestroy() {
        // Drops pending ticks so none runs against this activity's views after it is destroyed.
        countdownHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    fun resetGetCodeButton() {
        // Stops any running countdown first; otherwise a later tick would overwrite the restored
        // label.
        countdownHandler.removeCallbacksAndMessages(null)
        getCode.setText(R.string.get_verification_code)
        getCode.setOnClickListener(getCodeListener)
    }

    override fun getTitleRes(): Int {
        return R.string.find_password
    }
}
