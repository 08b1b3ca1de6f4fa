/*
 * Writes the time picked in a time picker into the session at the captured position, then
 * refreshes the list.
 */
package info.selmevia.timetable;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimeLabelTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final TimeLabelActivity activity;
    final int position;

    TimeLabelTimeSetListener(TimeLabelActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
        // The position is fixed when the picker is built, so sessions must still hold a
        // TimeLabelEntry at that index when the time is set.
        TimeLabelEntry entry = (TimeLabelEntry) activity.sessions.get(position);
        entry.hour = hourOfDay;
        entry.minute = minuteOfHour;
        // With no adapter there is no redraw, but the entry is still updated.
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
    }
}
