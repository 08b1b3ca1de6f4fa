/*
 * Sets the icon picker dialog's iconIndex to -1 and then closes the dialog, so the closed dialog
 * holds -1 instead of an icon index.
 */
package info.selmevia.timetable;

import android.view.View;

class ClearIconClickListener implements View.OnClickListener {
    final IconPickerDialog dialog;

    ClearIconClickListener(IconPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.iconIndex = -1;

        this.dialog.dismiss();
    }
}
