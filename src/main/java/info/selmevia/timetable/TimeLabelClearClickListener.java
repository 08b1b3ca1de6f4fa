package info.selmevia.timetable;

import android.view.View;

/**
 * Opens the column dialog.
 */
class TimeLabelClearClickListener implements View.OnClickListener {
    final TimeLabelActivity activity;

    TimeLabelClearClickListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TimeLabelActivity.showColumnDialog(activity);
    }
}
