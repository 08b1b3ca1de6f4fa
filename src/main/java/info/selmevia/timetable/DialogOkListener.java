/*
 * Dialog button listener that ignores which button or dialog fired it and hands the owning subject
 * dialog to SubjectAddDialog.deleteSubject.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class DialogOkListener implements android.content.DialogInterface.OnClickListener {

    final SubjectAddDialog dialog;

    DialogOkListener(SubjectAddDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        SubjectAddDialog.deleteSubject(dialog);
    }

}
