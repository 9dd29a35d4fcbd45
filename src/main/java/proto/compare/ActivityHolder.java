package proto.compare;

import android.app.AlertDialog;
import android.content.Context;

import com.samsung.android.app.watchmanagerstub.R;

import app.stub.FinishActivityListener;
import app.stub.WatchManagerUtils;

/**
 * Builds the network error dialog of one kind for an activity: 1 airplane mode on, 2 mobile data
 * off, 3 data roaming off, 4 no connection. Its button closes the activity.
 */
public final class ActivityHolder {
    public final Object context;
    public final Object builder;

    public ActivityHolder(Context context, int kind) {
        this.context = context;
        int message;
        switch (kind) {
            case 1:
                message = R.string.dialog_airplane_mode_on;
                break;
            case 2:
                message = R.string.dialog_mobile_data_off;
                break;
            case 3:
                message = R.string.dialog_data_roaming_off;
                break;
            default:
                message = R.string.dialog_no_connection;
                break;
        }
        this.builder = new AlertDialog.Builder(context, WatchManagerUtils.getDialogTheme(context))
                .setTitle(R.string.dialog_title_warning)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new FinishActivityListener(this, kind));
    }
}
