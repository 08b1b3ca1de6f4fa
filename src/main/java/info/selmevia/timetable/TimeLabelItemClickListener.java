/*
 * Opens a time picker for the tapped row of the time label list, starting from that entry's hour
 * and minute.
 */
package info.selmevia.timetable;

import android.view.View;
import android.widget.AdapterView;

class TimeLabelItemClickListener implements AdapterView.OnItemClickListener {
  final TimeLabelActivity activity;
  TimeLabelItemClickListener(TimeLabelActivity activity)
  {
    this.activity = activity;
  }
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int myItemInt, long mylng) {
    try {
      // Any exception, such as a row index outside sessions or an item that is not a
      // TimeLabelEntry, is logged and the tap is ignored.
      TimeLabelEntry sessionAtRow = (TimeLabelEntry) activity.sessions.get(myItemInt);
      TimeLabelActivity.showTimePicker(activity, myItemInt, sessionAtRow.hour, sessionAtRow.minute);
    } catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
