/*
 * Dialog button listener that posts an EVENT_EDIT_SUBJECT_SCHEDULE MessageEvent on the default
 * EventBus. The event carries the dialog's subject as it stands at click time, and handling is
 * left to whichever subscriber receives it.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class ScheduleButtonListener implements DialogInterface.OnClickListener {
    final SubjectAddDialog subjectFragment;
    public ScheduleButtonListener(SubjectAddDialog subjectFragment) {
        this.subjectFragment = subjectFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        de.greenrobot.event.EventBus.getDefault().post( new MessageEvent( "EVENT_EDIT_SUBJECT_SCHEDULE", this.subjectFragment.subject ) );

    } // edit subject schedule
}
