/*
 * Copies each checked-state change of a compound button into MainActivity's doNotShowAgain field,
 * so the activity can read the box's latest state when it later acts on the dialog.
 */
package ui;

import android.widget.CompoundButton;

import com.samsung.android.app.watchmanagerstub.MainActivity;

/**
 * Keeps the activity's doNotShowAgain equal to the "don't show again" box.
 */
public final class DontShowCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final int kind;

    public DontShowCheckedListener(MainActivity mainActivity, int kind) {
        this.activity = mainActivity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is overwritten rather than toggled, so repeated events with the same state
        // leave it unchanged.
        activity.doNotShowAgain = isChecked;
    }
}
