package info.selmevia.timetable;

import android.content.DialogInterface;

/**
 * The dialog closes on click; no other action.
 */
class TimeLabelDismissListener implements DialogInterface.OnClickListener {
    final TimeLabelActivity activity;

    TimeLabelDismissListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
