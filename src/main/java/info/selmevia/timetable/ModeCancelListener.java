/*
 * Click handler that keeps a TimeLabelActivity reference but does nothing when it is called.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class ModeCancelListener implements DialogInterface.OnClickListener {
    final TimeLabelActivity activity;

    ModeCancelListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
