/*
 * Click handler that keeps a TimeLabelActivity reference but does nothing when it is called.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class RowCancelListener implements DialogInterface.OnClickListener {
    final TimeLabelActivity activity;

    RowCancelListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
