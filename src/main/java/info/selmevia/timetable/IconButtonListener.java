/*
 * View click listener that passes its SubjectAddDialog to the static
 * SubjectAddDialog.openIconPicker each time the view is clicked.
 */
package info.selmevia.timetable;

import android.view.View;

class IconButtonListener implements View.OnClickListener {
    final SubjectAddDialog subjectFragment;

    public IconButtonListener(SubjectAddDialog subjectAddDialog) {
        this.subjectFragment = subjectAddDialog;
    }

    @Override
    public void onClick(View view) {
        SubjectAddDialog.openIconPicker(this.subjectFragment);
    }
}
