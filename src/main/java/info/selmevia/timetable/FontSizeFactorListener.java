/*
 * Stores the font size factor chosen in the dialog's spinner, then refreshes the dialog and the
 * activity. This happens only when the purchase flag is set and the dialog is not initializing.
 */
package info.selmevia.timetable;

import android.view.View;
import android.widget.AdapterView;

class FontSizeFactorListener implements AdapterView.OnItemSelectedListener {
    final FontColorDialog fragment;

    FontSizeFactorListener(FontColorDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        if (fragment.initializing) return;
        if (AppPreferences.buyColorFont) {
            // The position indexes fontSizeValues directly, so that array must follow the
            // spinner's item order, and each entry must parse as a float.
            float size = Float.parseFloat(fragment.fontSizeValues[position]);
            AppPreferences.getInstance(fragment.context).setFontSizeFactor(size);
            fragment.updateUi();
            fragment.notifyActivityRefresh();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
