/*
 * Dialog button listener that asks for the add-subject dialog to close by posting a named event
 * with no payload on the default EventBus, without touching the dialog itself.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class DismissSubjectListener implements android.content.DialogInterface.OnClickListener {

    DismissSubjectListener(SubjectAddDialog dialog) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        de.greenrobot.event.EventBus.getDefault().post(new MessageEvent("EVENT_DISMISS_ADD_SUBJECT", null));
    }

}
