package info.selmevia.timetable;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A tap on the corner label (A, B, C or D) of a rotating-week table turns to the next week page,
 * after the last one back to A. Other table modes have one page and ignore the tap.
 */
class DayLabelClickListener implements View.OnClickListener {
    final TimetableFragment owner;
    final long tableMode;

    DayLabelClickListener(TimetableFragment owner, long tableMode) {
        this.owner = owner;
        this.tableMode = tableMode;
    }

    @Override
    public void onClick(View v) {
        // Without an attached activity there is no pager, and the tap does nothing.
        if ((tableMode == 2 || tableMode == 3 || tableMode == 4) && owner.getActivity() != null) {
            ViewPager pager = owner.getActivity().findViewById(R.id.pager);
            if (pager != null) {
                // For example, mode 3 on page C (index 2) goes to (2 + 1) % 3 = 0, page A.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % (int) tableMode);
            }
        }
    }
}
