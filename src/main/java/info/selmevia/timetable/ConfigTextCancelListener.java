/*
 * A click listener that closes the given ConfigTextAdjustmentActivity with finish and applies
 * nothing.
 */
package info.selmevia.timetable;

import android.view.View;

class ConfigTextCancelListener implements View.OnClickListener {
    final ConfigTextAdjustmentActivity activity;

    ConfigTextCancelListener(ConfigTextAdjustmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
