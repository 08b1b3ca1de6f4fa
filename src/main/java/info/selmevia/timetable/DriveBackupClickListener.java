/*
 * Click handler that ignores clicks while the activity reports busy; otherwise it disables the
 * activity's controls first and then starts an upload through DriveRESTBackupActivity.startUpload.
 */
package info.selmevia.timetable;

import android.view.View;

class DriveBackupClickListener implements View.OnClickListener {
    final DriveRESTBackupActivity activity;

    public DriveBackupClickListener(DriveRESTBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.busy) {
            activity.setControlsEnabled(false);
            DriveRESTBackupActivity.startUpload(activity);
        }
    }
}
