package info.selmevia.timetable;

import android.view.View;

/**
 * Opens the row dialog, as the add and reset buttons do.
 */
class TimeLabelDeleteClickListener implements View.OnClickListener {
    final TimeLabelActivity activity;

    TimeLabelDeleteClickListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TimeLabelActivity.showRowDialog(activity);
    }
}
