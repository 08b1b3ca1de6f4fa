/*
 * Saves the spinner position chosen for the session time label color in AppPreferences and asks
 * the owning FontColorDialog to refresh the activity.
 */
package info.selmevia.timetable;

import android.view.View;
import android.widget.AdapterView;

class SessionTimeTextColorListener implements AdapterView.OnItemSelectedListener {
    final FontColorDialog owner;

    SessionTimeTextColorListener(FontColorDialog parent) {
        this.owner = parent;
    }

    @Override
    public void onItemSelected(AdapterView<?> p, View v, int position,
                               long id) {
        AppPreferences prefs = AppPreferences.getInstance(this.owner.context);

        // The position is stored as it is, so the order of the spinner's entries defines the
        // meaning of each stored number.
        prefs.setSessionColTimeLabelColorNum(position);

        owner.notifyActivityRefresh();

    }

    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
