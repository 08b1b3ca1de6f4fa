/*
 * Stores the extra-bold switch state and asks the activity to refresh, but only with the purchase
 * flag set. Without the flag, a toast is shown and the stored value stays as it was.
 */
package info.selmevia.timetable;

import android.widget.CompoundButton;
import android.widget.Toast;

class PremiumToggleListener implements CompoundButton.OnCheckedChangeListener {
    final FontColorDialog fragment;

    PremiumToggleListener(FontColorDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes made while the dialog fills in its controls are ignored, so setting the initial
        // state does not write it back.
        if (fragment.initializing) return;
        if (AppPreferences.buyColorFont) {
            AppPreferences.getInstance(fragment.context).setExtraBold(isChecked);
            fragment.notifyActivityRefresh();
        } else {
            Toast.makeText(fragment.context, fragment.getString(R.string.premium_feature), Toast.LENGTH_SHORT).show();
        }
    }
}
