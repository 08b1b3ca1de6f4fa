/*
 * Click handler that finishes the given configuration activity, setting no result of its own
 * before closing.
 */
package info.selmevia.timetable;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ConfigurationActivity activity;

    CancelClickListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
