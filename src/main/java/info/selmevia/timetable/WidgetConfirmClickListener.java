/*
 * Confirm handler for widget configuration. It reads the chosen timetable and font size from the
 * activity's spinners. It then updates the widget's stored row, or inserts a new one. Finally it
 * returns RESULT_OK with the widget id, finishes the activity and triggers a redraw of that
 * widget.
 */
package info.selmevia.timetable;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import java.util.Date;

class WidgetConfirmClickListener implements View.OnClickListener {
    final ConfigurationActivity activity;

    WidgetConfirmClickListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Timetable t;
        // The spinner position indexes timetables directly, so both must list the same items in
        // the same order.
        t = this.activity.timetables.get(this.activity.timetableSpinner.getSelectedItemPosition());
        int fontSize;

        // Font sizes are kept as strings and parsed here; the spinner position indexes the same
        // values array.
        fontSize = Integer.parseInt(this.activity.fontSizeValues[this.activity.fontSizeSpinner.getSelectedItemPosition()]);

        if (t != null) {
            WidgetDbHelper widgetDbHelper = new WidgetDbHelper(this.activity.context);
            TimeLabelRecord widget = widgetDbHelper.getWidgetByWidgetId(this.activity.widgetId);
            // An existing row keeps its other columns; only the timetable and font size are
            // replaced, and the colour is reset to 0.
            if (widget != null) {
                // info row exists, update widget
                widget.widgetId = this.activity.widgetId;
                widget.timetableId = t.idpk;
                widget.fontSize = fontSize;
                widget.color = 0L;
                widgetDbHelper.updateWidget(widget);
            } else {
                // add widget id to widget table
                Date date = new Date();
                // A new row is written straight to the "widget" table with zero or null defaults.
                // Both date columns get the same timestamp, formatted by the helper.
                SQLiteDatabase db = widgetDbHelper.getWritableDatabase();
                ContentValues initialValues = new ContentValues();
                initialValues.put("widgetIdNum", (long) this.activity.widgetId);
                initialValues.put("timetableIdfk", (long) t.idpk);
                initialValues.put("fontSizeNum", (long) fontSize);
                initialValues.put("colorNum", 0L);
                initialValues.put("themeIndexNum", 0L);
                initialValues.put("bShowName", (String) null);
                initialValues.put("alphaNum", 0L);
                initialValues.put("calendarIndexNum", 0L);
                initialValues.put("xml", (String) null);
                initialValues.put("modifyDate", widgetDbHelper.dateFormat.format(date));
                initialValues.put("createDate", widgetDbHelper.dateFormat.format(date));
                db.insert("widget", null, initialValues);
                db.close();
                Log.d("timetable", "add widget id to widgetrow: " + this.activity.widgetId);
            }
            // Closed in both branches once the row is written.
            widgetDbHelper.close();
        }

        // It is the responsibility of the configuration activity to update the app widget
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.activity.widgetId);
        this.activity.setResult(Activity.RESULT_OK, resultValue);
        this.activity.finish();

        // update widget
        TimetableWidget.updateWidgetsWithId(this.activity.context, true, this.activity.widgetId);

    }
}
