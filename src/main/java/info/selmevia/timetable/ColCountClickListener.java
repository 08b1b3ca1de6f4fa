/*
 * Opens TimeLabelActivity's column dialog when the view this listener is attached to is tapped.
 */
package info.selmevia.timetable;

import android.view.View;

class ColCountClickListener implements View.OnClickListener {
    /**
     * The activity passed to showColumnDialog on every tap.
     */
    final TimeLabelActivity activity;

    ColCountClickListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TimeLabelActivity.showColumnDialog(activity);
    }
}
