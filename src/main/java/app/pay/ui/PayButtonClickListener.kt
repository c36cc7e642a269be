/*
 * Reloads the payment page data through the activity's view model on every click.
 */
package app.pay.ui

import android.view.View

class PayButtonClickListener(val activity: PayActivity): View.OnClickListener {

    override fun onClick(v: View?) {
        activity.viewModel.loadShow()
    }
}
