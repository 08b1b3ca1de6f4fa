/*
 * Keeps the widget adjustment slider at 40 or above when the user drags it. It shows the value and
 * stores it as the custom widget adjustment factor, then redraws the widget with the activity's
 * widget id.
 */
package info.selmevia.timetable;

import android.widget.SeekBar;

class MinProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ConfigurationActivity activity;

    MinProgressSeekBarListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The setProgress(40) below fires this again with fromUser false, which this check
        // ignores, so the snap does not repeat.
        if (fromUser) {
            // Values at or below 40 snap to 40; for example, a drag to 25 resets the bar and
            // stores 40.
            if (progress <= 40) {
                this.activity.minProgressBar.setProgress(40);
                progress = 40;
            }
            if (this.activity.progressValueView != null) {
                this.activity.progressValueView.setText(String.valueOf(progress));
            }
            AppPreferences.getInstance(this.activity).setCustomWidgetAdjustmentFactor(progress);

            // update widget
            TimetableWidget.updateWidgetsWithId(this.activity, true, this.activity.widgetId);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
