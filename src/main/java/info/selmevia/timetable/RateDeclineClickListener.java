/*
 * Negative-button handler for the rate prompt that only sets askRate to false through the
 * activity's context, so BaseActivity no longer offers the prompt.
 */
package info.selmevia.timetable;

import android.content.DialogInterface;

class RateDeclineClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    RateDeclineClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPreferences.getInstance(activity.context).setAskRate(false);
    }
}
