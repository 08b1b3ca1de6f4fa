package info.selmevia.timetable;

/**
 * The callback is ignored; run does nothing.
 */
class NoOpRunnable implements Runnable {

    NoOpRunnable(AppPreferenceActivity.PreferenceSettingsCallback callback) {
    }

    @Override
    public void run() {

    }
}
