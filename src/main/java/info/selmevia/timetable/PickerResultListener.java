/*
 * Stores the icon position chosen in the picker as the dialog's iconIndex and then closes the
 * dialog; the index is set first, so it is in place when the dialog closes.
 */
package info.selmevia.timetable;

class PickerResultListener implements IconPickerViewNew.OnIconSelectedListener {
    final IconPickerDialog dialog;

    PickerResultListener(IconPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onIconSelected(int position) {
        dialog.iconIndex = position;

        dialog.dismiss();
    }
}
