package info.selmevia.timetable;

import android.view.View;

/**
 * The mode image opens the same mode dialog as the mode name.
 */
class ModeImageClickListener implements View.OnClickListener {
    final TimeLabelActivity activity;

    ModeImageClickListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Static call with the activity passed in; the tapped view is not used.
        TimeLabelActivity.showModeDialog(activity);
    }
}
