/*
 * Find-password screen views, looked up by id again on every access; the types are non-null, so
 * reading one whose id is missing throws. getCode is a TextView because it shows the countdown.
 */
package kotlinx.android.synthetic.main.activity_find_password

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velnoza.rocket.R

val Activity.mobileEdit: EditText get() = findViewById(R.id.mobileEdit)
val Activity.clearMobile: View get() = findViewById(R.id.clearMobile)
val Activity.passwordEdit: EditText get() = findViewById(R.id.passwordEdit)
val Activity.clearPassword: View get() = findViewById(R.id.clearPassword)
val Activity.verificationCodeEdit: EditText get() = findViewById(R.id.verificationCodeEdit)
val Activity.submit: View get() = findViewById(R.id.submit)
val Activity.getCode: TextView get() = findViewById(R.id.getCode)
