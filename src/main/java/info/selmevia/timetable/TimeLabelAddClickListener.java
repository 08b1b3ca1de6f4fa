package info.selmevia.timetable;

import android.view.View;

/**
 * Opens the row dialog.
 */
class TimeLabelAddClickListener implements View.OnClickListener {
    final TimeLabelActivity activity;

    TimeLabelAddClickListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TimeLabelActivity.showRowDialog(activity);
    }
}
