package info.selmevia.timetable;

import android.view.View;

/**
 * A tap on a session's start time opens the time label screen.
 */
class SessionTimeClickListener implements View.OnClickListener {
    final TimetableFragment owner;

    SessionTimeClickListener(TimetableFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.openTimeLabelActivity();
    }
}
