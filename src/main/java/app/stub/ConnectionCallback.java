package app.stub;

import android.os.Bundle;
import android.os.Message;

import com.samsung.android.app.watchmanagerstub.MainActivity;

/**
 * Told when a token request got its token. Kind 0 reports to a StubDownloadTask, any other kind
 * to a MainActivity: either way status 15 (REQUEST_TOKEN_SUCCESS), which starts the update check.
 */
public class ConnectionCallback {
    public final int kind;
    public final Object target;

    public ConnectionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onTokenReceived() {
        if (kind == 0) {
            ((StubDownloadTask) target).sendStatus(15, "DOWNLOAD_STATUS");
            return;
        }
        UpdateHandler handler = ((MainActivity) target).uiHandler;
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE_CMD", "DOWNLOAD_STATUS");
        bundle.putInt("DOWNLOAD_STATUS", 15);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
