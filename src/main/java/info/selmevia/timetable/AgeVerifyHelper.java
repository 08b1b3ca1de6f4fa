package info.selmevia.timetable;

import android.app.Activity;
import android.content.Context;

/**
 * Runs the age check for AgeVerifyStartActivity: the birth date entered is recorded by the age
 * gate, then the screen, which has nothing else to show, closes.
 */
public class AgeVerifyHelper {

    /**
     * The gate is required, so it has no cancel and back does not close it. The activity finishes
     * only after a birth date is stored.
     */
    public static void start(Context context, final Activity activity) {
        AgeGateUtils.showAgeGateDialog(context, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, true);
    }
}
