/*
 * Confirmation handler that deletes the timetable MainActivity currently shows. No timetable is
 * captured here, and the button index is ignored.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class MainActivityConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.deleteCurrentTimetable(activity);
    }
}
