package info.selmevia.timetable;

import android.view.View;

/**
 * Cancel opens the same mode dialog as save.
 */
class TimeLabelCancelClickListener implements View.OnClickListener {
    final TimeLabelActivity activity;

    TimeLabelCancelClickListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TimeLabelActivity.showModeDialog(activity);
    }
}
