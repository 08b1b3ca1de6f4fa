/*
 * Saves the background colour for today's week header as the spinner position, then asks the
 * activity to refresh.
 */
package info.selmevia.timetable;

import android.view.View;
import android.widget.AdapterView;

class WeekHeaderTodayBgColorListener implements AdapterView.OnItemSelectedListener {
    final FontColorDialog fragment;

    WeekHeaderTodayBgColorListener(FontColorDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // No initializing or purchase check is made, so the spinner's first selection callback
        // also saves the value and refreshes.
        AppPreferences.getInstance(fragment.context).setWeekHeaderTodayBgColorNum(position);
        fragment.notifyActivityRefresh();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
