/*
 * View click listener that calls setControlsEnabled(true) on the activity when it is not busy;
 * while the activity is busy, a click does nothing.
 */
package info.selmevia.timetable;

import android.view.View;

class DriveRestoreClickListener implements View.OnClickListener {
    final DriveRESTBackupActivity activity;

    public DriveRestoreClickListener(DriveRESTBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.busy) {
            activity.setControlsEnabled(true);
        }
    }
}
