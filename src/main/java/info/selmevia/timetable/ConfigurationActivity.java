/*
 * Configures a widget just placed on the home screen. onCreate reads the app widget id, lists
 * every timetable by name in the timetable spinner, offers the font sizes of widgetFontSizeValues
 * and sets the size adjustment bar from the launcher's icon scale. The confirm and cancel buttons
 * get listeners that receive this activity; until one of them sets another result, leaving the
 * screen cancels the placement.
 */
package info.selmevia.timetable;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The widget's configure screen: which timetable the placed widget shows, its font size, and the
 * size adjustment for the home launcher. Without a confirm the placement is cancelled.
 */
public class ConfigurationActivity extends AppCompatActivity {
    Context context = this;
    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id among them.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Filled in the same order as the spinner's names, so a spinner position indexes this list.
     */
    List<Timetable> timetables = new ArrayList<>();
    String[] fontSizeValues;
    Spinner timetableSpinner;
    Spinner fontSizeSpinner;
    SeekBar minProgressBar;
    TextView progressValueView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host removes the widget unless the screen ends with RESULT_OK.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_configuration);

        if (getIntent().getExtras() != null) {
            widgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Loads the stored settings before the rest of the screen is set up.
        AppPreferences.getInstance(this).loadPreferences();

        TimetableDatabase db = new TimetableDatabase(this);
        timetables = db.getAllTimetables();
        db.close();
        List<String> names = new ArrayList<>();
        for (Timetable timetable : timetables) {
            names.add(timetable.name);
        }
        timetableSpinner = findViewById(R.id.timetableSpinner);
        timetableSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));

        fontSizeValues = getResources().getStringArray(R.array.widgetFontSizeValues);
        fontSizeSpinner = findViewById(R.id.fontSizeSpinner);
        fontSizeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, fontSizeValues));
        // Starts at the middle entry: with five sizes, index 2 is selected.
        fontSizeSpinner.setSelection(fontSizeValues.length / 2);

        // Stored once the user drags it; until then the launcher's own scale applies.
        int adjustment = Math.round(TimetableUtils.getIconScale(this) * 100);
        minProgressBar = findViewById(R.id.minProgressBar);
        progressValueView = findViewById(R.id.progressValueView);
        // The bar and its label show the scale as a percentage: an icon scale of 0.85 gives 85.
        minProgressBar.setProgress(adjustment);
        progressValueView.setText(String.valueOf(adjustment));
        minProgressBar.setOnSeekBarChangeListener(new MinProgressSeekBarListener(this));

        findViewById(R.id.btnOk).setOnClickListener(new WidgetConfirmClickListener(this));
        findViewById(R.id.btnCancel).setOnClickListener(new CancelClickListener(this));
    }
}
