package com.velnoza.rocket.setting;

import app.core.common.CommonKt;
import com.velnoza.rocket.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class VersionCheckAction extends Lambda<Unit> implements Function0<Unit> {
    public final int step;
    public final Object owner;

    // 0: show the "checking" dialog; 1: hide it and report the latest version.
    @Override
    public final Unit invoke() {
        // owner must be a SettingActivity or the cast fails. Any step other than 0 or 1
        // throws NullPointerException.
        int i = this.step;
        if (i == 0) {
            SettingActivity activity = (SettingActivity) this.owner;
            String string = activity.getString(R.string.app_version_checking);
            activity.showProgressDialog(string);
        } else if (i == 1) {
            ((SettingActivity) this.owner).dismissProgressDialog();
            CommonKt.showToastRes((SettingActivity) this.owner, R.string.app_is_the_latest_version);
        } else {
            throw null;
        }
        return Unit.INSTANCE;
    }

    public VersionCheckAction(int step, Object owner) {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
        this.step = step;
        this.owner = owner;
    }
}
