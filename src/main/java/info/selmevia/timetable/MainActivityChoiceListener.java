/*
 * Saves the usage mode chosen in a single-choice list dialog as its row index in the preferences.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

class MainActivityChoiceListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityChoiceListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The checked row is read from the dialog's list rather than from which, so the dialog
        // must be an AlertDialog with a choice list.
        ListView view = ((AlertDialog) dialog).getListView();
        int idx = view.getCheckedItemPosition();
        AppPreferences.getInstance(activity.context).setUsageModeIndex(idx);
    }
}
