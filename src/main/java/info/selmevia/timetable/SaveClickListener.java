/*
 * On click, clears the shared static TimetableFragment.pendingSubject first, then calls
 * SubjectAddDialog.saveSubject with the stored fragment and its dialog field.
 */
package info.selmevia.timetable;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final SubjectAddDialog subjectFragment;
    public SaveClickListener(SubjectAddDialog subjectFragment) {
        this.subjectFragment = subjectFragment;
    }

    @Override
    public void onClick(View v) {
        TimetableFragment.pendingSubject = null;
        SubjectAddDialog.saveSubject(this.subjectFragment, this.subjectFragment.dialog);
    }
}
