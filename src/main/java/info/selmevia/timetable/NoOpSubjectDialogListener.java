/*
 * Dialog click listener that keeps the SubjectListActivity it is given but takes no action on any
 * button.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class NoOpSubjectDialogListener implements DialogInterface.OnClickListener {
    final SubjectListActivity activity;

    NoOpSubjectDialogListener(SubjectListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
