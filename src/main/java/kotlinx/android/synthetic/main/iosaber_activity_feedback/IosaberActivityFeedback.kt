/*
 * Feedback screen views by id: its own toolbar, the text field, the submit button and the reply
 * list, each looked up again on every read and throwing if absent.
 */
package kotlinx.android.synthetic.main.iosaber_activity_feedback

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.velnoza.rocket.R

val Activity.velnozaToolbar: Toolbar get() = findViewById(R.id.velnozaToolbar)
val Activity.editText: EditText get() = findViewById(R.id.editText)
val Activity.submit: View get() = findViewById(R.id.submit)
val Activity.feedbackList: RecyclerView get() = findViewById(R.id.feedbackList)
