package info.selmevia.timetable;

import android.content.DialogInterface;

/**
 * The neutral button needs no action; the dialog closes on its own.
 */
class TimeLabelNeutralListener implements DialogInterface.OnClickListener {
    final TimeLabelActivity activity;

    TimeLabelNeutralListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
