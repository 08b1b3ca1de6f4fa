package info.selmevia.timetable;

import android.view.View;

/**
 * A click opens the column dialog, just as TimeLabelOpenListener does.
 */
class TimeLabelRefreshListener implements View.OnClickListener {
    final TimeLabelActivity activity;

    TimeLabelRefreshListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        TimeLabelActivity.showColumnDialog(activity);
    }
}
