/*
 * Dialog button listener shared by two activities, where kind picks which activity's dialog is
 * closed.
 */
package app.stub;

import android.app.Activity;
import android.content.DialogInterface;

import com.samsung.android.app.watchmanagerstub.AlertDialogActivity;
import com.samsung.android.app.watchmanagerstub.MainActivity;

public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;

    public ButtonClickListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0 expects an AlertDialogActivity, dismisses its alertDialog and finishes it. Any
        // other kind expects a MainActivity and only dismisses its dialog, so that activity stays
        // open.
        switch (kind) {
            case 0:
                ((AlertDialogActivity) activity).alertDialog.dismiss();
                activity.finish();
                break;
            default:
                ((MainActivity) activity).dialog.dismiss();
                break;
        }
    }
}
