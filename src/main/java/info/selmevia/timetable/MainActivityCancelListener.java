/*
 * Dialog button handler with an empty body, so choosing it changes no data or preference.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class MainActivityCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
