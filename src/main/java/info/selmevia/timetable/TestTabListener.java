/*
 * Switches TestActivity between its font and color layouts by matching the selected tab's text
 * against the tab_font and tab_color strings, and logs each tab callback under the "timetable"
 * tag.
 */
package info.selmevia.timetable;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.material.tabs.TabLayout;

class TestTabListener implements TabLayout.OnTabSelectedListener {
    final TestActivity activity;

    TestTabListener(TestActivity v) {
        this.activity = v;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting a tab only logs a message; the current layout stays as it is.
        Log.d("timetable", "*** onTabReselected");
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Log.d("timetable", "*** onTabSelected");

        CharSequence title = tab.getText();

        // A tab with empty text, or with any other title, changes nothing.
        if (!TextUtils.isEmpty(title)) {
            if (title.toString().equals(activity.getString(R.string.tab_font))) {
                activity.showFontLayout();
            } else if (title.toString().equals(activity.getString(R.string.tab_color))) {
                // The font layout is shown through an instance method, while the color layout goes
                // through a static method that takes the activity.
                TestActivity.showColorLayout(activity);
            }

        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

        Log.d("timetable", "*** onTabUnselected");
    }
}
