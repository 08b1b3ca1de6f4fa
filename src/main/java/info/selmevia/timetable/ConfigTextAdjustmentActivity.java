/*
 * Lets the user change a placed widget's font size while previewing its table. onCreate finds the
 * widget's record by the app widget id from the intent, fills the spinner from
 * widgetFontSizeValues and selects the stored size. refreshPreview redraws the preview at the
 * selected size, and applyChanges writes that size into the widget record, redraws the widget and
 * closes the screen.
 */
package info.selmevia.timetable;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

/**
 * Opened by a tap on a placed widget: picks the widget's font size with a preview of its table,
 * and stores it for the widget.
 */
public class ConfigTextAdjustmentActivity extends AppCompatActivity {
    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no id, and then no record is found.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Null when no record matches the id; the preview then stays empty and applyChanges stores
     * nothing.
     */
    TimeLabelRecord widget;
    String[] fontSizeValues;
    Spinner fontSizeSpinner;
    FrameLayout previewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_text);
        // Loads the settings before refreshPreview reads AppPreferences.fontSizeFactor.
        AppPreferences.getInstance(this).loadPreferences();
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        WidgetDbHelper helper = new WidgetDbHelper(this);
        widget = helper.getWidgetByWidgetId(widgetId);
        helper.close();

        fontSizeValues = getResources().getStringArray(R.array.widgetFontSizeValues);
        fontSizeSpinner = findViewById(R.id.fontSizeSpinner);
        previewLayout = findViewById(R.id.previewLayout);
        fontSizeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, fontSizeValues));
        if (widget != null) {
            // Stored sizes are numbers and spinner entries are strings, so the size is matched as
            // text: with values 8, 10 and 12 a size of 10 selects index 1, while a size not in the
            // list gives -1, which is clamped to the first entry.
            int index = Arrays.asList(fontSizeValues).indexOf(String.valueOf(widget.fontSize));
            fontSizeSpinner.setSelection(Math.max(index, 0));
        }
        fontSizeSpinner.setOnItemSelectedListener(new ConfigTextSizeSelectedListener(this));
        findViewById(R.id.btnOk).setOnClickListener(new ConfigTextApplyListener(this));
        findViewById(R.id.btnCancel).setOnClickListener(new ConfigTextCancelListener(this));
    }

    /**
     * Parses the selected entry, so every widgetFontSizeValues entry must be an integer string.
     */
    int selectedFontSize() {
        return Integer.parseInt(fontSizeValues[fontSizeSpinner.getSelectedItemPosition()]);
    }

    /** Draws the widget's table at the chosen size. */
    static void refreshPreview(ConfigTextAdjustmentActivity activity) {
        // Cleared first so that each call leaves exactly one grid, or none when there is no
        // record.
        activity.previewLayout.removeAllViews();
        if (activity.widget == null) {
            return;
        }
        TimetableDatabase db = new TimetableDatabase(activity);
        Timetable timetable = db.getTimetable((int) activity.widget.timetableId);
        db.close();
        // The selected size times fontSizeFactor, truncated, then converted to pixels: size 12
        // with a factor of 1.5 gives 18 before the conversion.
        int boxFontSize = TimetableUtils.xdpiToPx(activity, (int) (activity.selectedFontSize() * AppPreferences.fontSizeFactor));
        TimetableWidgetRenderer renderer = new TimetableWidgetRenderer();
        renderer.loadResources(activity);
        // Draws the widget's current week page, so the preview matches what the widget shows now.
        activity.previewLayout.addView(renderer.buildTimetableGrid(activity, timetable, boxFontSize,
                (int) activity.widget.calendarIndex));
    }

    /** Stores the chosen size for the widget and redraws it. */
    void applyChanges() {
        if (widget != null) {
            widget.fontSize = selectedFontSize();
            WidgetDbHelper helper = new WidgetDbHelper(this);
            helper.updateWidget(widget);
            helper.close();
        }
        // Runs even without a record, so the widget with this id is redrawn in every case.
        TimetableWidget.updateWidgetsWithId(this, true, widgetId);
        finish();
    }
}
