package info.selmevia.timetable;

import android.view.View;

/**
 * A tap on a weekday header opens the main screen's options menu.
 */
class OptionsMenuClickListener implements View.OnClickListener {
    final TimetableFragment owner;

    OptionsMenuClickListener(TimetableFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // A header tapped while the fragment is detached has no activity, so no menu opens.
        if (owner.getActivity() != null) {
            owner.getActivity().openOptionsMenu();
        }
    }
}
