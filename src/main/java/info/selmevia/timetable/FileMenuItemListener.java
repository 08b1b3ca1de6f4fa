/*
 * Handles the popup menu for one Drive file on the backup screen. Delete and restore choices go to
 * the activity with the file's id, and both are skipped while the activity is busy.
 */
package info.selmevia.timetable;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.google.api.services.drive.model.File;

class FileMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final DriveRESTBackupActivity activity;
    final File file;

    FileMenuItemListener(DriveRESTBackupActivity owner, File file) {
        activity = owner;
        this.file = file;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Stays false for unknown menu items, for a file without an id, or when anything throws,
        // so the menu treats the click as unhandled.
        boolean ret = false;
        try {
            String id = file.getId();
            if (id != null) {
                int itemId = item.getItemId();
                if (itemId == R.id.action_delete) {

                    if (!activity.busy) {
                        activity.deleteDriveFile(id);
                    }

                    // The click is consumed even when busy, so the tap is swallowed rather than
                    // passed on to other handlers.
                    ret = true;
                } else if (itemId == R.id.action_restore) {

                    if (!activity.busy) {
                        DriveRESTBackupActivity.confirmRestore(activity, id);
                    }

                    ret = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

}
