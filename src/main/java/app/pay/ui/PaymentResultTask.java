/*
 * Reports a payment result on the activity held by an AliPayCallable. On success it shows a toast,
 * sets RESULT_OK so whoever started that activity for a result sees success, and finishes it. On
 * failure it only shows an error toast and leaves the activity open.
 */
package app.pay.ui;

import android.app.Activity;
import android.widget.Toast;

import app.core.StringIds;

public final class PaymentResultTask implements Runnable {
    /**
     * Codes outside 0 to 2 make run throw NullPointerException.
     */
    public final int resultCode;
    /**
     * Cast to AliPayCallable in every branch, so an object of any other type fails when run
     * executes.
     */
    public final Object activity;

    // 0: payment succeeded; 1 and 2: payment failed.
    @Override
    public final void run() {
        int i = this.resultCode;
        if (i == 0) {
            Toast.makeText(((AliPayCallable) this.activity).activity, StringIds.velnoza_pay_successful, Toast.LENGTH_SHORT).show();
            ((AliPayCallable) this.activity).activity.setResult(Activity.RESULT_OK);
            ((AliPayCallable) this.activity).activity.finish();
        } else if (i == 1) {
            Toast.makeText(((AliPayCallable) this.activity).activity, StringIds.velnoza_pay_error, Toast.LENGTH_SHORT).show();
        } else if (i == 2) {
            Toast.makeText(((AliPayCallable) this.activity).activity, StringIds.velnoza_pay_error, Toast.LENGTH_SHORT).show();
        } else {
            throw null;
        }
    }

    public PaymentResultTask(int resultCode, Object activity) {
        this.resultCode = resultCode;
        this.activity = activity;
    }
}
