/*
 * One-shot layout listener. After the first global layout it copies the pager's current page into
 * the tab strip and scrolls the strip to that tab.
 */
package info.selmevia.timetable;

import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;

class TabStripLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PagerSlidingTabStrip tabStrip;

    TabStripLayoutListener(PagerSlidingTabStrip tabStrip) {
        this.tabStrip = tabStrip;
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // Unregistering first means later layout passes do not scroll the strip back again.
        this.tabStrip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.tabStrip.selectedPosition = this.tabStrip.viewPager.getCurrentItem();
        PagerSlidingTabStrip.scrollToTab(this.tabStrip, this.tabStrip.selectedPosition, 0);
    }
}
