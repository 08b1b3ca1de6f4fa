/*
 * Turns on the picker's selectable flag after a global layout pass; later passes leave it true, so
 * selection becomes possible once the picker is laid out.
 */
package info.selmevia.timetable;

import android.view.ViewTreeObserver;

class IconPickerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final IconPickerViewNew picker;

    IconPickerLayoutListener(IconPickerViewNew v) {
        this.picker = v;
    }

    @Override
    public void onGlobalLayout() {
        if (!picker.selectable) {
            picker.selectable = true;
        }
    }
}
