/*
 * Saves the spinner position chosen for the week header text color in AppPreferences and asks the
 * owning FontColorDialog to refresh the activity.
 */
package info.selmevia.timetable;

import android.view.View;
import android.widget.AdapterView;

class WeekHeaderTextColorListener implements AdapterView.OnItemSelectedListener {
    final FontColorDialog owner;

    WeekHeaderTextColorListener(FontColorDialog parent) {
        this.owner = parent;
    }

    @Override
    public void onItemSelected(AdapterView<?> p, View v, int position,
                               long id) {
        AppPreferences prefs = AppPreferences.getInstance(this.owner.context);

        // The position is stored as it is, so the order of the spinner's entries defines the
        // meaning of each stored number.
        prefs.setWeekHeaderTextColorNum(position);

        owner.notifyActivityRefresh();

    }

    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
