/*
 * When the dialog it is attached to is dismissed, it dismisses whatever dialog the activity's
 * dialog field holds at that moment, which may be a different dialog.
 */
package app.stub;

import android.content.DialogInterface;

import com.samsung.android.app.watchmanagerstub.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public DialogDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.dialog.dismiss();
    }
}
