/*
 * Handles an HTTP status code by closing the owner's progress dialog and showing one generic error
 * toast, whatever the code.
 */
package app.download.settings

import app.core.common.showToastRes
import com.velnoza.rocket.R
import app.ui.ToolbarActivity

class HttpErrorAction(
        private val owner: ToolbarActivity
) :(Int) -> Unit {
    override fun invoke(code: Int) {
        owner.dismissProgressDialog()
        owner.showToastRes(R.string.http_io_exception)
    }
}
