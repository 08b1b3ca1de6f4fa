/*
 * Dialog click listener that keeps a DriveRESTBackupActivity reference; its click handler runs no
 * code, so the button triggers no action here.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class DriveNoOpDialogListener implements DialogInterface.OnClickListener {
    final DriveRESTBackupActivity activity;

    public DriveNoOpDialogListener(DriveRESTBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
