/*
 * Applies the mode chosen in a list dialog to the timetable being edited. It reloads the settings
 * and sets the mode and row labels. It then resets the calendar index of each widget bound to this
 * timetable, saves the timetable and recreates the activity.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

class ModeChoiceListener implements DialogInterface.OnClickListener {
    final TimeLabelActivity activity;
    final String[] choices;

    ModeChoiceListener(TimeLabelActivity activity, String[] choices) {
        this.activity = activity;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        ListView view = ((AlertDialog) dialog).getListView();
        int idx = view.getCheckedItemPosition();
        // Settings are reloaded first so the saved record starts from stored values. The rows
        // edited on screen are then written back as XML from sessions.
        activity.settings = activity.loadSettings();
        // choices holds mode numbers as strings in list order, and the checked row picks the one
        // parsed here.
        activity.settings.modeNum = Long.parseLong(choices[idx]);
        activity.settings.rowLabelXml = TimetableUtils.sessionsToXml(activity.sessions);
        WidgetDbHelper helper = new WidgetDbHelper(activity.context);
        List<TimeLabelRecord> ids = helper.getWidgetsByTimetable(activity.settings.idpk);
        for (int index = 0; index != ids.size(); index++) {
            TimeLabelRecord widget = ids.get(index);
            // Each widget bound to this timetable gets its calendar index reset to 0 and is saved
            // one at a time.
            widget.calendarIndex = 0;
            helper.updateWidget(widget);
        }
        helper.close();
        // Modes 6 and 7 set weekEndNum to the same number, while other modes keep the stored
        // value.
        if (activity.settings.modeNum == 6) {
            activity.settings.weekEndNum = 6;
        } else if (activity.settings.modeNum == 7) {
            activity.settings.weekEndNum = 7;
        }
        TimetableDatabase tdbh = new TimetableDatabase(activity.context);
        tdbh.updateTimetable(activity.settings);
        tdbh.close();
        TimetableUtils.recreateActivity(activity);
        // Sets the static flag on MainActivity after the recreate call.
        MainActivity.needsReload = true;
    }
}
