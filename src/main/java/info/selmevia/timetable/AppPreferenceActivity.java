package info.selmevia.timetable;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

/**
 * The settings screen: the preferences of pref_main, the last of them an AdPreference.
 */
public class AppPreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * The preference list; the ad of its AdPreference pauses, resumes and is destroyed with it.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_main, rootKey);
        }

        private AdPreference getAdPreference() {
            // pref_main must hold an AdPreference under the key "ad". The lifecycle methods below
            // call it directly.
            return findPreference("ad");
        }

        @Override
        public void onPause() {
            super.onPause();
            getAdPreference().pauseAd();
        }

        @Override
        public void onResume() {
            super.onResume();
            getAdPreference().resumeAd();
        }

        @Override
        public void onDestroy() {
            // The ad is destroyed before the fragment's own teardown runs.
            getAdPreference().destroyAd();
            super.onDestroy();
        }
    }
}
