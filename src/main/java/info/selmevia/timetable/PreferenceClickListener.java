package info.selmevia.timetable;

import androidx.preference.Preference;

/**
 * The settings fragment is ignored and clicks are never consumed.
 */
class PreferenceClickListener implements Preference.OnPreferenceClickListener {

    PreferenceClickListener(AppPreferenceActivity.SettingsFragment fragment) {
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }
}
