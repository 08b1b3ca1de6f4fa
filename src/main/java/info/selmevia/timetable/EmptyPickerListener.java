/*
 * Picker click handler that ignores the dialog it receives and does nothing when clicked.
 */
package info.selmevia.timetable;

class EmptyPickerListener implements IconPickerViewNew.OnPickerClickListener {
    EmptyPickerListener(IconPickerDialog dialog) {
    }

    @Override
    public void onPickerClick() {
    }
}
