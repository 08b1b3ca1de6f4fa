/*
 * A dismiss listener that keeps a MainActivity reference. Its onDismiss does nothing at all.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class MainDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }
}
