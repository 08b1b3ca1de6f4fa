/*
 * Confirmation handler that deletes the given subject from the database, reloads the activity's
 * subject list and refreshes its adapter if one exists. It then sets the activity result to OK. A
 * null subject makes the click do nothing.
 */
package info.selmevia.timetable;

import android.app.Activity;
import android.content.DialogInterface;

class SubjectDeleteListener implements DialogInterface.OnClickListener {
    final SubjectListActivity activity;
    final Subject subject;

    SubjectDeleteListener(SubjectListActivity activity, Subject subject) {
        this.activity = activity;
        this.subject = subject;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (subject != null) {
            TimetableDatabase db = new TimetableDatabase(activity.context);
            db.deleteSubject(subject);
            db.close();

            // Replaces the activity's list with a fresh load before notifying the adapter, so the
            // deleted row drops out of the display.
            activity.subjects = activity.loadSubjects();
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }

            activity.setResult(Activity.RESULT_OK);
        }
    }
}
