/*
 * Like the row count handler, a click here opens the row dialog too.
 */
package info.selmevia.timetable;

import android.view.View;

class RowDescClickListener implements View.OnClickListener {
    final TimeLabelActivity activity;

    RowDescClickListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TimeLabelActivity.showRowDialog(activity);
    }
}
