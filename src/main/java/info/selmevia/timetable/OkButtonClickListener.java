/*
 * Handles the font and colour dialog's OK button: asks the host to refresh, then closes the
 * dialog.
 */
package info.selmevia.timetable;

import android.view.View;

class OkButtonClickListener implements View.OnClickListener {
  final FontColorDialog owner;
  OkButtonClickListener(FontColorDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
            owner.notifyActivityRefresh();
            owner.dismiss();

  }
}
