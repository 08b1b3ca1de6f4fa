/*
 * Handles the per-timetable popup menu on the main screen. Each item id maps to one MainActivity
 * action on the timetable captured when the menu was built, and unknown ids do nothing.
 */
package info.selmevia.timetable;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

class TimetableMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final MainActivity activity;
    final Timetable timetable;

    TimetableMenuItemListener(MainActivity activity, Timetable timetable) {
        this.activity = activity;
        this.timetable = timetable;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_send) {
            activity.exportTimetable(timetable);
        } else if (id == R.id.action_set_active) {
            activity.switchTimetable(timetable);
        } else if (id == R.id.action_current_timetable_config) {
            activity.openTimetableConfig(timetable.idpk);
        } else if (id == R.id.action_rename) {
            MainActivity.showEditTimetableDialog(activity, timetable.idpk);
            // Renaming also closes the drawer, unlike the other items.
            activity.closeDrawer();
        } else if (id == R.id.action_delete) {
            // Deletion is refused with a toast when the timetable is the current one or when a
            // widget uses it, checked in that order. Only otherwise is the confirmation dialog
            // shown.
            if (activity.isCurrentTimetable(timetable.idpk)) {
                Toast.makeText(activity.context, activity.context.getString(R.string.cannot_delete_main_timetable), Toast.LENGTH_SHORT).show();
            } else if (activity.hasWidgetsFor(timetable.idpk)) {
                Toast.makeText(activity.context, activity.context.getString(R.string.cannot_delete_widget_timetable), Toast.LENGTH_SHORT).show();
            } else {
                MainActivity.confirmDeleteTimetable(activity, timetable);
            }
        }
        // Returns false for every item, handled or not, so the click is reported as not consumed.
        return false;
    }
}
