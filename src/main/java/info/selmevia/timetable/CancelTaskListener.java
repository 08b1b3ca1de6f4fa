/*
 * When the dialog it is attached to is cancelled, stops the download task with cancel(true) and
 * then has the activity dismiss its dialogs, so no dialog stays open over a cancelled download.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class CancelTaskListener implements DialogInterface.OnCancelListener {
    final DriveRESTBackupActivity activity;
    final DriveRESTBackupActivity.DownloadTask task;
    CancelTaskListener(DriveRESTBackupActivity driveRESTBackupActivity, DriveRESTBackupActivity.DownloadTask downloadTask) {
        this.activity = driveRESTBackupActivity;
        this.task = downloadTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.cancel(true);
        this.activity.dismissDialogs();
    }
}
