package info.selmevia.timetable;

import android.view.View;

/**
 * A click opens the column dialog, just as ColIconClickListener does.
 */
class ColDescClickListener implements View.OnClickListener {
    final TimeLabelActivity activity;

    ColDescClickListener(TimeLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Nothing changes here. Changes come only from ColumnChoiceListener when the dialog is
        // confirmed.
        TimeLabelActivity.showColumnDialog(activity);
    }
}
