/*
 * Click listener that opens the background color picker of the SubjectAddDialog it was created
 * with.
 */
package info.selmevia.timetable;

import android.view.View;

class BackgroundColorClickListener implements View.OnClickListener {
    final SubjectAddDialog owner;
    BackgroundColorClickListener(SubjectAddDialog subjectAddDialog) {
        this.owner = subjectAddDialog;
    }


    @Override
    public void onClick(View view) {
        SubjectAddDialog.openBackgroundColorPicker(this.owner);
    }
}
