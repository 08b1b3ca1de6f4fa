/*
 * Dialog button listener that does nothing, leaving the dialog's default dismissal as the only
 * effect.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class NoopDialogClickListener implements DialogInterface.OnClickListener {
    NoopDialogClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
