package info.selmevia.timetable;

import android.view.View;

/**
 * Click handler that opens the owner dialog's text colour picker.
 */
class OwnerActionClickListener implements View.OnClickListener {
    final SubjectAddDialog owner;
    OwnerActionClickListener(SubjectAddDialog subjectAddDialog) {
        this.owner = subjectAddDialog;
    }
    @Override
    public void onClick(View view) {
        SubjectAddDialog.openTextColorPicker(this.owner);
    }
}
