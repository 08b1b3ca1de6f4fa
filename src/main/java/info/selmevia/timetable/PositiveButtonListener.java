/*
 * Dialog button listener whose click handler performs no action and keeps no reference to the
 * dialog passed in.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class PositiveButtonListener implements DialogInterface.OnClickListener {
    public PositiveButtonListener(SubjectAddDialog subjectFragment) {

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
