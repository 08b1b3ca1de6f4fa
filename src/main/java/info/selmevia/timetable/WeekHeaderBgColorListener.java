/*
 * Saves the week header background colour as the spinner position, then asks the activity to
 * refresh.
 */
package info.selmevia.timetable;

import android.view.View;
import android.widget.AdapterView;

class WeekHeaderBgColorListener implements AdapterView.OnItemSelectedListener {
    final FontColorDialog fragment;

    WeekHeaderBgColorListener(FontColorDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Neither the initializing flag nor the purchase flag is checked, so the spinner's first
        // selection callback also saves and refreshes.
        AppPreferences.getInstance(fragment.context).setWeekHeaderBgColorNum(position);
        fragment.notifyActivityRefresh();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
