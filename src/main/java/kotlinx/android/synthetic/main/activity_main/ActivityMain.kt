/*
 * Lookups of the main screen's more button and announcement view, done afresh on each read.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import com.velnoza.rocket.R

val Activity.more: View get() = findViewById(R.id.more)
val Activity.announce: View get() = findViewById(R.id.announce)
