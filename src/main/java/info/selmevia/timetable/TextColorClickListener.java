/*
 * Click listener that opens the text color picker of the SubjectAddDialog it was created with.
 */
package info.selmevia.timetable;

import android.view.View;

class TextColorClickListener implements View.OnClickListener {
    final SubjectAddDialog owner;
    TextColorClickListener(SubjectAddDialog subjectAddDialog) {
        this.owner = subjectAddDialog;
    }
    @Override
    public void onClick(View view) {
        SubjectAddDialog.openTextColorPicker(this.owner);
    }
}
