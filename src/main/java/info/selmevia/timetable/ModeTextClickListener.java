package info.selmevia.timetable;

import android.view.View;

/**
 * The mode name only opens the mode dialog; saving is left to that dialog.
 */
class ModeTextClickListener implements View.OnClickListener {
    final TimeLabelActivity activity;

    ModeTextClickListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Opens the same dialog as the mode image, so both taps behave alike.
        TimeLabelActivity.showModeDialog(activity);
    }
}
