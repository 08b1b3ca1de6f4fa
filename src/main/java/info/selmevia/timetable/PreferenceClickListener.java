package info.selmevia.timetable;

import androidx.preference.Preference;

/**
 * The callback is ignored and clicks are never consumed.
 */
class PreferenceClickListener implements Preference.OnPreferenceClickListener {

    PreferenceClickListener(AppPreferenceActivity.PreferenceSettingsCallback callback) {
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }
}
