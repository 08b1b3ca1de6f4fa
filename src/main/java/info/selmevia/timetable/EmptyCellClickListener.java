package info.selmevia.timetable;

import android.view.View;

/**
 * Set on the empty cells of slot editing; forwards every click to the owning fragment's cell
 * selection toggle, passing the clicked view.
 */
class EmptyCellClickListener implements View.OnClickListener {
    final TimetableFragment owner;

    EmptyCellClickListener(TimetableFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        TimetableFragment.toggleCellSelection(this.owner, view);
    }
}
