package event;

import android.app.Activity;
import android.view.View;

import com.samsung.android.app.watchmanagerstub.DeletePackageDialog;
import com.samsung.android.app.watchmanagerstub.MainActivity;

/**
 * Click handler for the screens' own buttons. Kind 5 closes the delete dialog and its activity;
 * kind 6 cancels what runs and closes the stub screen.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;

    public ActionClickListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 5:
                ((DeletePackageDialog) activity).mDialog.dismiss();
                activity.finish();
                break;
            default:
                ((MainActivity) activity).cancelTasks();
                activity.finish();
                break;
        }
    }
}
