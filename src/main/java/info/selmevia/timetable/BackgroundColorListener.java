package info.selmevia.timetable;

import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerDialog;

/**
 * Keeps the colour picked for the subject background and redraws the background colour button.
 */
class BackgroundColorListener implements ColorPickerDialog.OnColorSelectedListener {
    final SubjectAddDialog owner;

    BackgroundColorListener(SubjectAddDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onColorSelected(int color) {
        // The colour is stored first, so the button redraw that follows has the new value.
        owner.backgroundColor = color;
        owner.updateBackgroundColorButton();
    }
}
