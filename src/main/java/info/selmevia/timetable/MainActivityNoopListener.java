/*
 * Empty button handler for dialogs on the main screen, so the click does nothing of its own.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class MainActivityNoopListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityNoopListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
