/*
 * Dialog button handler that deletes the timetable captured at construction. The button index
 * passed in is ignored.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final Timetable timetable;

    DeleteConfirmListener(MainActivity activity, Timetable timetable) {
        this.activity = activity;
        this.timetable = timetable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.deleteTimetable(activity, timetable);
    }
}
