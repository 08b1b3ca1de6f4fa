/*
 * Redraws the text adjustment preview whenever a size is picked, and passes on neither the
 * position nor the id.
 */
package info.selmevia.timetable;

import android.view.View;
import android.widget.AdapterView;

class ConfigTextSizeSelectedListener implements AdapterView.OnItemSelectedListener {
    final ConfigTextAdjustmentActivity activity;

    ConfigTextSizeSelectedListener(ConfigTextAdjustmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // A spinner also reports its first selection when laid out, so the preview is drawn once
        // with no user input.
        ConfigTextAdjustmentActivity.refreshPreview(activity);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
