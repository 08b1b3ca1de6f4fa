package info.selmevia.timetable;

import android.view.View;

/**
 * The icon picker's buy button: opens the upgrade screen where the full icon set is sold.
 */
class BuyClickListener implements View.OnClickListener {
    final IconPickerDialog dialog;

    BuyClickListener(IconPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // When the dialog holds no context, the click is ignored.
        if (dialog.context != null) {
            TimetableUtils.startUpgradeActivity(dialog.context);
        }
    }
}
