/*
 * Fills the dialog's three text inputs from its subject's name, instructor and default location;
 * the subject and all three inputs must be non-null before it runs.
 */
package info.selmevia.timetable;

class FillFieldsRunnable implements Runnable {

    final SubjectAddDialog owner;

    FillFieldsRunnable(SubjectAddDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.subjectInput.setText(owner.subject.name);
        owner.instructorInput.setText(owner.subject.instructor);
        owner.locationInput.setText(owner.subject.defaultLocation);
    }

}
