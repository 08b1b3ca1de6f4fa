package info.selmevia.timetable;

import android.view.View;

/**
 * A tap on a session's number opens the time label screen, as a tap on its time does.
 */
class SessionNumberClickListener implements View.OnClickListener {
    final TimetableFragment owner;

    SessionNumberClickListener(TimetableFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.openTimeLabelActivity();
    }
}
