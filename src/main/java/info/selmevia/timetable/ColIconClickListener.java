/*
 * When the view is clicked, opens the column-count dialog of the given TimeLabelActivity through
 * its static showColumnDialog.
 */
package info.selmevia.timetable;

import android.view.View;

class ColIconClickListener implements View.OnClickListener {
    final TimeLabelActivity activity;

    ColIconClickListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        TimeLabelActivity.showColumnDialog(activity);
    }
}
