package info.selmevia.timetable;

import android.view.View;

/**
 * Opens the time label screen from the fragment controller.
 */
class ControllerRefreshClickListener implements View.OnClickListener {
    final TimetableFragment owner;

    ControllerRefreshClickListener(TimetableFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.openTimeLabelActivity();
    }
}
