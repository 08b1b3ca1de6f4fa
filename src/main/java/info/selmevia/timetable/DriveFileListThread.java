/*
 * Fetches the Drive file list off the UI thread and reports the outcome to the activity's handler.
 * It builds a Drive service from the activity context, stores the result of
 * AgeGateUtils.listAllFiles in activity.fileList, and logs each entry's title and description. It
 * then sends message 0. Any exception sends message 1 instead.
 */
package info.selmevia.timetable;

import android.util.Log;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

class DriveFileListThread extends Thread {
    final DriveRESTBackupActivity activity;

    DriveFileListThread(DriveRESTBackupActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();

        try {

            Drive service = AgeGateUtils.createDriveService(this.activity.context);
            activity.fileList = AgeGateUtils.listAllFiles(service);
            if (activity.fileList != null) {
                Log.d("timetable", "List size: " + activity.fileList.size());

                for (int i = 0; i != activity.fileList.size(); i++) {
                    File file = activity.fileList.get(i);
                    Log.d("timetable", "File: " + file.getTitle() + " - " + file.getDescription());
                }
            }

            // Sent only after fileList is assigned, so a handler acting on message 0 sees the new
            // list; a null list still counts as success here.
            this.activity.handler.sendEmptyMessage(0);
        } catch( Exception ex ) {
            ex.printStackTrace();
            this.activity.handler.sendEmptyMessage(1);
        }
    }
}
