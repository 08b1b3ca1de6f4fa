/*
 * Runnable that toggles the soft keyboard through TimetableUtils; it skips any context that is not
 * an Activity and prints rather than rethrows any exception.
 */
package info.selmevia.timetable;

import android.app.Activity;
import android.content.Context;

/**
 * Toggles the soft keyboard, only while the activity is not finishing.
 */
class KeyboardToggleRunnable implements Runnable {
    final Context context;

    KeyboardToggleRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            if (context instanceof Activity) {
                if (!((Activity)context).isFinishing()) {
                    TimetableUtils.toggleKeyboard(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
