package unnamed;

import app.core.StringIds;
import app.pay.ui.AliPayCallable;

import g.b.k.r;

public final class PaymentResultTask implements Runnable {
    public final int resultCode;
    public final Object activity;

    // 0: payment succeeded; 1 and 2: payment failed.
    @Override
    public final void run() {
        int i = this.resultCode;
        if (i == 0) {
            // Success sets -1 (Activity.RESULT_OK) before finishing so the calling activity
            // receives it.
            r.a(((AliPayCallable) this.activity).activity, StringIds.velnoza_pay_successful);
            ((AliPayCallable) this.activity).activity.setResult(-1);
            ((AliPayCallable) this.activity).activity.finish();
        } else if (i == 1) {
            r.a(((AliPayCallable) this.activity).activity, StringIds.velnoza_pay_error);
        } else if (i == 2) {
            r.a(((AliPayCallable) this.activity).activity, StringIds.velnoza_pay_error);
        } else {
            // Any other code throws NullPointerException. activity must be an AliPayCallable or
            // the cast fails.
            throw null;
        }
    }

    public PaymentResultTask(int resultCode, Object activity) {
        this.resultCode = resultCode;
        this.activity = activity;
    }
}
