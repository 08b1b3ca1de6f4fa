/*
 * A runnable that copies the loaded timetable's name into the dialog's name field. Both timetable
 * and nameInput must be set before it runs.
 */
package info.selmevia.timetable;

class DialogRefreshRunnable implements Runnable {
    final AddTimetableDialogFragment dialogFragment;

    DialogRefreshRunnable(AddTimetableDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void run() {
        dialogFragment.nameInput.setText(dialogFragment.timetable.name);
    }
}
