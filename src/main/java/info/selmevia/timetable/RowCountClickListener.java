/*
 * Click handler that opens the row dialog of the time label screen. The clicked view is not used.
 */
package info.selmevia.timetable;

import android.view.View;

class RowCountClickListener implements View.OnClickListener {
    final TimeLabelActivity activity;

    RowCountClickListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TimeLabelActivity.showRowDialog(activity);
    }
}
