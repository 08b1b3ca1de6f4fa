package info.selmevia.timetable;

/**
 * The settings fragment is ignored; run does nothing.
 */
class NoOpRunnable implements Runnable {

    NoOpRunnable(AppPreferenceActivity.SettingsFragment fragment) {
    }

    @Override
    public void run() {

    }
}
