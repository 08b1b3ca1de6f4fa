package info.selmevia.timetable;

import android.view.View;

/**
 * The save button only opens the mode dialog; saving is left to that dialog.
 */
class TimeLabelSaveClickListener implements View.OnClickListener {
    final TimeLabelActivity activity;

    TimeLabelSaveClickListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TimeLabelActivity.showModeDialog(activity);
    }
}
