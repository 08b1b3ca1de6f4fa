package info.selmevia.timetable;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Saves the checked list entry as the column count, keeps the current sessions, and
 * recreates the activity.
 */
class ColumnChoiceListener implements DialogInterface.OnClickListener {
    final TimeLabelActivity activity;
    final String[] items;

    ColumnChoiceListener(TimeLabelActivity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog must be an AlertDialog with a single-choice list.
        AlertDialog selected = (AlertDialog) dialog;
        // The checked row is read from the list, not from which, so it also works for a button
        // press; with nothing checked it is -1.
        int index = selected.getListView().getCheckedItemPosition();

        activity.settings = activity.loadSettings();
        // If the settings fail to load, nothing is written and the activity is not recreated.
        if (activity.settings != null) {
            // The chosen entry must be a number; the settings are reloaded first, so only the
            // column count and sessions change.
            activity.settings.colNum = Integer.parseInt(items[index]);
            activity.settings.rowLabelXml = TimetableUtils.sessionsToXml(activity.sessions);

            TimetableDatabase dbHelper = new TimetableDatabase(activity.context);
            dbHelper.updateTimetable(activity.settings);
            dbHelper.close();

            // The activity is recreated so the table is rebuilt with the new column count.
            TimetableUtils.recreateActivity(activity);
        }
    }
}
