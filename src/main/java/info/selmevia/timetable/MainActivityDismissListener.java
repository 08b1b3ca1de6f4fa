/*
 * Button handler with an empty body, so pressing the button changes nothing in the app's data or
 * preferences.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class MainActivityDismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
