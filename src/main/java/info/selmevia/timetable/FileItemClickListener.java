/*
 * Handles taps on rows of the backup file list by opening the activity's file menu for that row,
 * with the row's menu icon passed in.
 */
package info.selmevia.timetable;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

class FileItemClickListener implements AdapterView.OnItemClickListener {
    final DriveRESTBackupActivity activity;
    FileItemClickListener(DriveRESTBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            ImageView imageView = view.findViewById(R.id.ivMenu);
            // Rows without the menu icon, or whose icon carries no tag, are ignored, so only rows
            // set up with a tag open the menu.
            if (imageView != null && imageView.getTag() != null) {
                DriveRESTBackupActivity.showFileMenu(this.activity, imageView);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
