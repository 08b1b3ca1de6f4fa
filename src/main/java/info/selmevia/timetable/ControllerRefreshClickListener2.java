package info.selmevia.timetable;

import android.view.View;

/**
 * Does the same as ControllerRefreshClickListener: opens the time label screen.
 */
class ControllerRefreshClickListener2 implements View.OnClickListener {
    final TimetableFragment owner;

    ControllerRefreshClickListener2(TimetableFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.openTimeLabelActivity();
    }
}
