package info.selmevia.timetable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the widget's A/B button: turns the widget to the next week page of its timetable
 * (A, B, C, D by table mode, then back to A) and redraws it.
 */
public class ChangeABReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int widgetId = intent.getIntExtra("widgetId", -1);
        WidgetDbHelper helper = new WidgetDbHelper(context);
        TimeLabelRecord widget = helper.getWidgetByWidgetId(widgetId);
        if (widget != null) {
            TimetableDatabase db = new TimetableDatabase(context);
            Timetable timetable = db.getTimetable((int) widget.timetableId);
            db.close();
            // Modes 2 to 4 have that many week pages. Any other mode, or a missing timetable, has
            // one page, so the index stays 0.
            long pages = timetable != null && timetable.modeNum >= 2 && timetable.modeNum <= 4 ? timetable.modeNum : 1;
            // For example, mode 3 at index 2 goes to (2 + 1) % 3 = 0, page A.
            widget.calendarIndex = (widget.calendarIndex + 1) % pages;
            helper.updateWidget(widget);
        }
        helper.close();
        // The widget is redrawn even when no record matched the id.
        TimetableWidget.updateWidgetsWithId(context, true, widgetId);
    }
}
