/*
 * Finishes the activity kept in an ActivityHolder when a dialog button is clicked. The holder's
 * context is cast to Context and then to Activity, so it must be an Activity. A null context makes
 * the click do nothing.
 */
package app.stub;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import proto.compare.ActivityHolder;

public final class FinishActivityListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ActivityHolder holder;

    public FinishActivityListener(ActivityHolder activityHolder, int mode) {
        this.mode = mode;
        this.holder = activityHolder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActivityHolder activityHolder = this.holder;
        // Both modes run identical steps, so the mode value has no effect on behaviour.
        switch (this.mode) {
            case 0:
                Context context = (Context) activityHolder.context;
                if (context != null) {
                    ((Activity) context).finish();
                    return;
                }
                return;
            default:
                Context context2 = (Context) activityHolder.context;
                if (context2 != null) {
                    ((Activity) context2).finish();
                    return;
                }
                return;
        }
    }
}
