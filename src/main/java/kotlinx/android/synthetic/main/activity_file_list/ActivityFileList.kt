/*
 * Toolbar lookup by id on any activity, null when the layout has none.
 */
package kotlinx.android.synthetic.main.activity_file_list

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.velnoza.rocket.R

val Activity.toolbar: Toolbar? get() = findViewById(R.id.toolbar)
