/*
 * Login screen views found by id on every access; the names clash with other screens' lookups, so
 * the imported package decides which ones are used.
 */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.velnoza.rocket.R

val Activity.clearMobile: View get() = findViewById(R.id.clearMobile)
val Activity.mobileEdit: EditText get() = findViewById(R.id.mobileEdit)
val Activity.clearPassword: View get() = findViewById(R.id.clearPassword)
val Activity.passwordEdit: EditText get() = findViewById(R.id.passwordEdit)
val Activity.forgetPassword: View get() = findViewById(R.id.forgetPassword)
val Activity.login: View get() = findViewById(R.id.login)
val Activity.help: View get() = findViewById(R.id.help)
