package info.selmevia.timetable;

import android.view.View;

/**
 * Forwards every click to the owning fragment's cell selection toggle, passing the clicked view.
 */
class ControllerClickDelegate implements View.OnClickListener {
    final TimetableFragment owner;

    ControllerClickDelegate(TimetableFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        TimetableFragment.toggleCellSelection(this.owner, view);
    }
}
