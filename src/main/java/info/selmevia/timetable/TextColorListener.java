package info.selmevia.timetable;

import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerDialog;

/**
 * Keeps the colour picked for the subject's text and icon and redraws the text colour button.
 */
class TextColorListener implements ColorPickerDialog.OnColorSelectedListener {
    final SubjectAddDialog owner;

    TextColorListener(SubjectAddDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onColorSelected(int color) {
        owner.textColor = color;
        // The button is redrawn after the assignment, so it shows the newly picked colour.
        owner.updateTextColorButton();
    }
}
