package info.selmevia.timetable;

import android.view.View;

/**
 * Opens the upgrade screen, where the colour and font feature can be bought.
 */
class BuyButtonClickListener implements View.OnClickListener {
  final FontColorDialog owner;
  BuyButtonClickListener(FontColorDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
            // This only opens the screen, from the dialog's stored context. Nothing is bought
            // here.
            TimetableUtils.startUpgradeActivity(owner.context);
  }
}
