package info.selmevia.timetable;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

/**
 * The subject dialog's toolbar menu: each item flips one AppPreferences flag (colour icons, white
 * background for new subjects, white cells always) and the check marks are redrawn.
 */
class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
    final SubjectAddDialog owner;
    final Activity activity;

    ToolbarMenuListener(SubjectAddDialog owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        AppPreferences preferences = AppPreferences.getInstance(activity);
        if (id == R.id.action_color_icon) {
            preferences.setUseColorIcon(!AppPreferences.useColorIcon);
            SubjectAddDialog.refreshIconButton(owner);
        } else if (id == R.id.action_default_white_background) {
            preferences.setUseWhiteColor(!AppPreferences.useWhiteColor);
        } else if (id == R.id.action_always_white_background) {
            preferences.setWhiteNow(!AppPreferences.whiteNow);
        } else {
            return false;
        }
        owner.updateMenuChecks();
        return true;
    }
}
