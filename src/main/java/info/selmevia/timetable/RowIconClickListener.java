package info.selmevia.timetable;

import android.view.View;

/**
 * Opens the row dialog, as the row count and its description do.
 */
class RowIconClickListener implements View.OnClickListener {
    final TimeLabelActivity activity;

    RowIconClickListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tapped view is ignored; only the activity is passed along.
        TimeLabelActivity.showRowDialog(activity);
    }
}
