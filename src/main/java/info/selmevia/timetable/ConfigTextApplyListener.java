/*
 * A click listener that calls applyChanges on the ConfigTextAdjustmentActivity it was built with.
 */
package info.selmevia.timetable;

import android.view.View;

class ConfigTextApplyListener implements View.OnClickListener {
    final ConfigTextAdjustmentActivity activity;

    ConfigTextApplyListener(ConfigTextAdjustmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.applyChanges();
    }
}
