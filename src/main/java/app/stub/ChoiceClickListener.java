/*
 * Keeps a choice index given at construction, but onClick never reads it, so a click on its dialog
 * does nothing.
 */
package app.stub;

import android.content.DialogInterface;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int which;

    public ChoiceClickListener(int which) {
        this.which = which;
    }

    // No choice triggers any action.
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
