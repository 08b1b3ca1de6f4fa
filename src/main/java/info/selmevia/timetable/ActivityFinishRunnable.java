package info.selmevia.timetable;

import android.app.Activity;
import android.content.Context;

/**
 * Despite the name, this only toggles the soft keyboard, and only while the activity is not
 * finishing.
 */
class ActivityFinishRunnable implements Runnable {
    final Context context;

    ActivityFinishRunnable(Context context) {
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
