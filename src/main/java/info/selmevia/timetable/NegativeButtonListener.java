/*
 * Handles the SubjectAddDialog's negative button according to the dialog's mode. In mode 0 it
 * posts EVENT_DISMISS_ADD_SUBJECT with no payload on the default EventBus. In mode 1 it asks for
 * delete confirmation in a two-button dialog, whose OK goes to DialogOkListener and whose cancel
 * goes to DismissSubjectListener, both given the same SubjectAddDialog. Any other mode value does
 * nothing.
 */
package info.selmevia.timetable;

import android.content.Context;
import android.content.DialogInterface;

class NegativeButtonListener implements DialogInterface.OnClickListener {
    final SubjectAddDialog subjectFragment;
    public NegativeButtonListener(SubjectAddDialog subjectAddDialog) {
        this.subjectFragment = subjectAddDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (this.subjectFragment.mode == 0) {
            de.greenrobot.event.EventBus.getDefault().post(new MessageEvent("EVENT_DISMISS_ADD_SUBJECT", null));
        } else if (this.subjectFragment.mode == 1) {
            // A fragment no longer attached to an activity has no Context for strings or dialogs,
            // so the click is dropped.
            if (this.subjectFragment.getActivity() == null) {
                return;
            }
            Context activity = this.subjectFragment.getActivity();
            String title = activity.getString(R.string.confirm_delete_subject_title);
            String message = activity.getString(R.string.confirm_delete_subject_desc);
            // Subject wording is the default; task wording replaces it whenever
            // isUsageModeIndexOne() returns false.
            if (!AppPreferences.isUsageModeIndexOne()) {
                title = activity.getString(R.string.confirm_delete_task_title);
                message = activity.getString(R.string.confirm_delete_task_desc);
            }
            TimetableUtils.showTwoButtonDialog(
                    activity,
                    title,
                    message,
                    activity.getString(R.string.ok),
                    activity.getString(R.string.cancel),
                    new DialogOkListener(this.subjectFragment),
                    new DismissSubjectListener(this.subjectFragment)
            );
        }

    }
}
