package info.selmevia.timetable;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

/**
 * The age gate: asks for the user's birth date, which AppPreferences keeps, and tells whether the
 * user is older than an age limit.
 */
public class AgeGateUtils {

    /** True when the recorded birth date lies at least the given number of years back. */
    public static boolean isOlderThanYears(int years) {
        if (!AppPreferences.isAgeCheckRecorded()) {
            return false;
        }
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.YEAR, -years);
        return AppPreferences.sp_age_check_birthdate_timestamp_num <= limit.getTimeInMillis();
    }

    /**
     * Asks for the birth date and records it, then runs afterAnswer. When the answer is not
     * required the dialog can be skipped, which records nothing.
     */
    public static void showAgeGateDialog(final Context context, final Runnable afterAnswer, boolean required) {
        final DatePicker picker = new DatePicker(context);
        picker.setMaxDate(System.currentTimeMillis());
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.age_gate_title)
                .setView(picker)
                .setCancelable(!required)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar birth = Calendar.getInstance();
                        birth.clear();
                        birth.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        AppPreferences.getInstance(context).setAgeCheckBirthdateTimestamp(birth.getTimeInMillis());
                        if (afterAnswer != null) {
                            afterAnswer.run();
                        }
                    }
                });
        if (!required) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (afterAnswer != null) {
                        afterAnswer.run();
                    }
                }
            });
        }
        builder.show();
    }
}
