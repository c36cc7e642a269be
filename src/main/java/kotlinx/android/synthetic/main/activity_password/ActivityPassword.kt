/*
 * Change-password screen lookups for the confirm button and both password fields; each read calls
 * findViewById again.
 */
package kotlinx.android.synthetic.main.activity_password

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.velnoza.rocket.R

val Activity.ok: View get() = findViewById(R.id.ok)
val Activity.oldPassword: EditText get() = findViewById(R.id.oldPassword)
val Activity.newPassword: EditText get() = findViewById(R.id.newPassword)
