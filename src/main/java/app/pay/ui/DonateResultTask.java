/*
 * Turns a donation result code into user feedback through the activity field of the stored
 * AliPayTask. Success shows a thanks toast and closes that activity, while either failure code
 * shows an error toast and leaves it open.
 */
package app.pay.ui;

import android.widget.Toast;

import app.core.StringIds;

public final class DonateResultTask implements Runnable {
    /**
     * Only 0, 1 and 2 are handled, and any other code makes run throw NullPointerException.
     */
    public final int resultCode;
    /**
     * Must be an AliPayTask, because every branch casts it before reaching its activity.
     */
    public final Object activity;

    // 0: donation succeeded; 1 and 2: payment failed.
    @Override
    public final void run() {
        int i = this.resultCode;
        if (i == 0) {
            Toast.makeText(((AliPayTask) this.activity).activity, StringIds.velnoza_thanks_for_donate, Toast.LENGTH_SHORT).show();
            ((AliPayTask) this.activity).activity.finish();
        } else if (i == 1) {
            Toast.makeText(((AliPayTask) this.activity).activity, StringIds.velnoza_pay_error, Toast.LENGTH_SHORT).show();
        } else if (i == 2) {
            Toast.makeText(((AliPayTask) this.activity).activity, StringIds.velnoza_pay_error, Toast.LENGTH_SHORT).show();
        } else {
            throw null;
        }
    }

    public DonateResultTask(int resultCode, Object activity) {
        this.resultCode = resultCode;
        this.activity = activity;
    }
}
