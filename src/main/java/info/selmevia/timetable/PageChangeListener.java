/*
 * Reacts to page changes in the icon picker dialog: it turns the 0-based page position into a
 * 1-based type for the dialog's visibility update (page 0 gives type 1) and records the page as
 * the last visited tab.
 */
package info.selmevia.timetable;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final IconPickerDialog dialog;

    PageChangeListener(IconPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int type = position + 1;

        this.dialog.updateVisibility(type);

        if (this.dialog.context != null) {
            // Without buyFullIcon only pages 0 and 1 are remembered; with it, any page is
            // remembered.
            if (!AppPreferences.buyFullIcon) {
                if (position == 0 || position == 1) {
                    AppPreferences.getInstance(this.dialog.context).setLastVisitIconTabIndex(position);
                }
            } else {
                AppPreferences.getInstance(this.dialog.context).setLastVisitIconTabIndex(position);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
