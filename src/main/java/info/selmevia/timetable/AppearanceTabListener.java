/*
 * Routes tab selections in the font and colour dialog to the matching table by comparing the
 * selected tab's text with the font and colour tab strings. Selections made while the dialog is
 * still initializing are ignored.
 */
package info.selmevia.timetable;

import android.text.TextUtils;

import com.google.android.material.tabs.TabLayout;

class AppearanceTabListener implements TabLayout.OnTabSelectedListener {
    final FontColorDialog fragment;

    AppearanceTabListener(FontColorDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (fragment.initializing) return;
        CharSequence tag = tab.getText();
        if (TextUtils.isEmpty(tag)) return;
        // Tabs are matched by their shown text, not by position, and a label equal to neither
        // string does nothing.
        if (tag.toString().equals(fragment.getString(R.string.tab_font))) {
            fragment.showFontTable();
        } else if (tag.toString().equals(fragment.getString(R.string.tab_color))) {
            fragment.showColorTable();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
