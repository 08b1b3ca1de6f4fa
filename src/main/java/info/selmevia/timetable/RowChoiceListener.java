/*
 * Applies the row count picked in a list dialog: it saves the checked entry as the timetable's
 * rowNum, together with the current session labels, and then recreates the activity.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

class RowChoiceListener implements DialogInterface.OnClickListener {
    final TimeLabelActivity activity;
    final String[] items;

    RowChoiceListener(TimeLabelActivity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog selected = (AlertDialog) dialog;
        int index = selected.getListView().getCheckedItemPosition();

        // Settings are reloaded before they are edited, so only rowNum and rowLabelXml differ from
        // the stored row; if loading returns null, nothing is saved.
        activity.settings = activity.loadSettings();
        if (activity.settings != null) {
            // The entry text is parsed as a number; for example, a checked entry reading "6" sets
            // rowNum to 6.
            activity.settings.rowNum = Integer.parseInt(items[index]);
            activity.settings.rowLabelXml = TimetableUtils.sessionsToXml(activity.sessions);

            TimetableDatabase dbHelper = new TimetableDatabase(activity.context);
            dbHelper.updateTimetable(activity.settings);
            dbHelper.close();

            TimetableUtils.recreateActivity(activity);
        }
    }
}
