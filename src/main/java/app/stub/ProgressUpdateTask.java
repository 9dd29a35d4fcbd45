/*
 * Timer task that, each time it runs, posts a DOWNLODING_PROGRESS_UPDATE command to the activity's
 * uiHandler, so the progress views are updated on the handler's looper rather than on the timer
 * thread.
 */
package app.stub;

import android.os.Bundle;
import android.os.Message;

import com.samsung.android.app.watchmanagerstub.MainActivity;

import java.util.TimerTask;

public final class ProgressUpdateTask extends TimerTask {
    public final MainActivity activity;

    public ProgressUpdateTask(MainActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE_CMD", "DOWNLODING_PROGRESS_UPDATE");
        Message msg = new Message();
        msg.setData(bundle);
        this.activity.uiHandler.sendMessage(msg);
    }
}
