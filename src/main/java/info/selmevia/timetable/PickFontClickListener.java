/*
 * Opens the font file picker from the font and colour dialog when the purchase flag is set, and
 * otherwise shows a premium notice toast.
 */
package info.selmevia.timetable;

import android.view.View;
import android.widget.Toast;

class PickFontClickListener implements View.OnClickListener {
    final FontColorDialog fragment;

    PickFontClickListener(FontColorDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.initializing) return;
        if (AppPreferences.buyColorFont) {
            // The cast assumes the dialog is hosted by MainActivity. With no activity attached
            // (null), nothing happens.
            MainActivity activity = (MainActivity) fragment.getActivity();
            if (activity != null) {
                activity.pickFontFile();
            }
        } else {
            Toast.makeText(fragment.context, fragment.getString(R.string.premium_feature), Toast.LENGTH_SHORT).show();
        }
    }
}
