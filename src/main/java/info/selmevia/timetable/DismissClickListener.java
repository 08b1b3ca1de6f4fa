/*
 * Closes the icon picker dialog on click and leaves its iconIndex unchanged.
 */
package info.selmevia.timetable;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final IconPickerDialog dialog;

    DismissClickListener(IconPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
