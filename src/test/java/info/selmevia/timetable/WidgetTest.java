/*
 * Runs the home-screen widget end to end. A widget id is bound from the provider's own XML,
 * ConfigurationActivity picks a timetable and font size, and the test checks the stored
 * WidgetDbHelper row and the bitmap sent to the launcher. setUp seeds two timetables whose
 * subjects each have their own colour, so counting exact pixels shows which subject, page and
 * timetable were drawn. Further tests toggle the A/B page, resize text, cancel, clamp the size
 * slider, and send time-zone and boot broadcasts, counting redraws through the Launcher shadow's
 * static state.
 */
package info.selmevia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * Native graphics mode makes the bitmaps hold real drawn pixels. The config swaps AppWidgetManager
 * for the Launcher shadow below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetTest.Launcher.class)
public class WidgetTest {
    /**
     * Fully opaque ARGB values, one for each subject colour, so pixel counts can tell the subjects
     * apart.
     */
    static final int BLUE = 0xFF0000FF, CYAN = 0xFF00FFFF, GREEN = 0xFF00FF00, MAGENTA = 0xFFFF00FF;

    /** The home screen: keeps a copy of each drawn picture, as a real launcher gets it parcelled. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        /**
         * Holds the latest picture per widget id. Both fields are static and must be reset before
         * each test.
         */
        static final Map<Integer, Bitmap> drawn = new HashMap<>();
        static int updates;

        @Implementation
        @Override
        protected void updateAppWidget(int id, RemoteViews views) {
            // super runs first so getViewFor returns views built from this update. Updates without
            // a picture store nothing but are still counted.
            super.updateAppWidget(id, views);
            ImageView image = getViewFor(id).findViewById(R.id.imageview);
            if (image.getDrawable() != null) {
                drawn.put(id, ((BitmapDrawable) image.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false));
            }
            updates++;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    /**
     * Id of the "Year 10" timetable created in setUp.
     */
    private int year10;

    /**
     * Builds one Subject holding one Row with an empty label and location at the given row, column
     * and week page, where 0 is page A and 1 is page B.
     */
    private static String slot(int row, int col, int page) {
        return "<Subject><Row><label></label><location></location><positionRow>" + row + "</positionRow><positionCol>"
                + col + "</positionCol><calendarIndex>" + page + "</calendarIndex></Row></Subject>";
    }

    private static Subject subject(String name, int timetableId, int color, String xml) {
        return new Subject(0, name, "Ms Lee", timetableId, xml, null, 0, null, null, null, color, "R12");
    }

    @Before
    public void setUp() {
        // The adjustment factor is reset to -1 so a value saved by an earlier test, such as the
        // clamped 40, does not carry over.
        Launcher.drawn.clear();
        Launcher.updates = 0;
        AppPreferences.getInstance(context).setCustomWidgetAdjustmentFactor(-1);
        TimetableDatabase db = new TimetableDatabase(context);
        // "Timetable" holds green Art on page A. "Year 10" holds blue Maths on page A and cyan
        // Music on page B, both at row 1, column 1. Green in a Year 10 picture would mean the
        // wrong timetable was drawn.
        int other = (int) db.insertTimetable(new Timetable(0, "Timetable", 6, 5, 2, "", 1, 5, null, 0, null, null, null));
        year10 = (int) db.insertTimetable(new Timetable(0, "Year 10", 6, 5, 2, "", 1, 5, null, 1, null, null, null));
        db.insertSubject(subject("Art", other, GREEN, slot(2, 2, 0)));
        db.insertSubject(subject("Maths", year10, BLUE, slot(1, 1, 0)));
        db.insertSubject(subject("Music", year10, CYAN, slot(1, 1, 1)));
        db.close();
    }

    /** Stores "PE" of Year 10, without a text colour as the subject dialog stores it: page A row 3, page B row 4. */
    private void insertPe() {
        // Cutting the closing tag of the first slot and the opening tag of the second gives one
        // Subject with two Rows: row 3 on page 0 and row 4 on page 1, both in column 2.
        String twoPages = slot(3, 2, 0).replace("</Subject>", "") + slot(4, 2, 1).replace("<Subject>", "");
        TimetableDatabase db = new TimetableDatabase(context);
        // The info XML has icon -1 and colour -999999, the same colour parseIconInfo returns when
        // a row gives none.
        db.insertSubject(new Subject(0, "PE", "Ms Lee", year10, twoPages, TimetableUtils.infoToXml(-1, 0, -999999),
                0, null, null, null, MAGENTA, "R12"));
        db.close();
    }

    /** The launcher binds a new widget id and reads the provider's xml; returns its configure intent. */
    private Intent placeWidget(int id) throws Exception {
        // Advances the parser to the first start tag, whose attributes carry the configure
        // activity and the minimum size.
        XmlResourceParser xml = context.getResources().getXml(R.xml.timetable_widget_info);
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, TimetableWidget.class);
        // The configure attribute is read in the Android namespace and paired with the app's
        // package, as a launcher resolves it.
        info.configure = new ComponentName(context.getPackageName(), xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
        // A TypedArray turns the size attributes into pixels and is recycled once both are read.
        TypedArray size = context.getResources().obtainAttributes(xml, new int[]{android.R.attr.minWidth, android.R.attr.minHeight});
        info.minWidth = size.getDimensionPixelSize(0, 0);
        info.minHeight = size.getDimensionPixelSize(1, 0);
        size.recycle();
        // Registering the provider and binding the id lets updates for this id reach the shadow.
        shadowOf(manager).addInstalledProvider(info);
        shadowOf(manager).bindAppWidgetId(id, info.provider);
        // The launcher sends the configure action with the widget id in EXTRA_APPWIDGET_ID.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    /**
     * Selects a spinner entry by its displayed text through the adapter's position lookup.
     */
    private static void choose(Spinner spinner, String item) {
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
        spinner.setSelection(adapter.getPosition(item));
    }

    /**
     * Chooses "Year 10" and the font size, then presses OK. Idling runs the posted work so the
     * redraw has happened before the caller asserts.
     */
    private ConfigurationActivity configure(Intent intent, String fontSize) {
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        choose(screen.timetableSpinner, "Year 10");
        choose(screen.fontSizeSpinner, fontSize);
        screen.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Counts only exact ARGB matches, so blended edge pixels are missed. Callers therefore use
     * thresholds such as more than 500.
     */
    private static int pixels(Bitmap bitmap, int color) {
        int[] all = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(all, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = 0;
        for (int pixel : all) {
            if (pixel == color) {
                count++;
            }
        }
        return count;
    }

    /** Runs the services the app started, as the system would, until none is left. */
    private void runStartedServices() throws Exception {
        Intent started;
        // Each service may start others, which the loop picks up in turn. It stops once
        // getNextStartedService returns null.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            // The class comes from the intent's component name. The service is created and started
            // with flags 0 and start id 1.
            Robolectric.buildService(type, started).create().startCommand(0, 1);
        }
    }

    @Test
    public void placingWidgetConfiguresAndDrawsChosenTimetable() throws Exception {
        Intent intent = placeWidget(7);
        // Shows that the configure name read from the XML resolves to ConfigurationActivity.
        assertEquals(ConfigurationActivity.class.getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ConfigurationActivity screen = configure(intent, "12");

        // OK with the same widget id is what tells the launcher to keep the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(7, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        TimeLabelRecord row = new WidgetDbHelper(context).getWidgetByWidgetId(7);
        assertEquals(year10, row.timetableId);
        assertEquals(12, row.fontSize);
        Bitmap table = Launcher.drawn.get(7);
        // Many blue pixels show Maths on page A. No cyan means page B stayed hidden, and no green
        // means the other timetable was not drawn.
        assertTrue(pixels(table, BLUE) > 500);
        assertEquals(0, pixels(table, CYAN) + pixels(table, GREEN));
    }

    @Test
    public void slotsOfTwoWeekPagesInOneColumnEachDrawOneCell() throws Exception {
        insertPe();
        configure(placeWidget(7), "12");
        // PE is at row 3 on page A and row 4 on page B. After the toggle the magenta count equals
        // page A's, so each page draws one PE cell of the same size, not both rows on one page.
        int pageA = pixels(Launcher.drawn.get(7), MAGENTA);
        shadowOf(manager).getViewFor(7).findViewById(R.id.btnABChange).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(pageA > 500);
        assertEquals(pageA, pixels(Launcher.drawn.get(7), MAGENTA));
    }

    @Test
    public void subjectCellShowsItsRoomInWhiteOnItsDarkColour() throws Exception {
        insertPe();
        configure(placeWidget(7), "12");
        // Opens the text adjustment screen as a tap on the widget would. The preview cell reads
        // "PE\nR12" (name and default location) and must use white text on PE's magenta.
        Intent tap = new Intent(context, ConfigTextAdjustmentActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        ConfigTextAdjustmentActivity screen = Robolectric.buildActivity(ConfigTextAdjustmentActivity.class, tap).setup().get();
        ShadowLooper.idleMainLooper();
        TextView cell = (TextView) TimeLabelActivityTest.findText(screen.previewLayout, "PE\nR12");
        assertEquals(Color.WHITE, cell.getCurrentTextColor());
    }

    @Test
    public void widgetWithNoTimetableStillOpensItsSettingsOnTap() throws Exception {
        // With every timetable deleted and widget 9 bound but never configured, updateAllWidgets
        // still has to wire the holder tap to ConfigTextAdjustmentActivity.
        TimetableDatabase db = new TimetableDatabase(context);
        for (Timetable timetable : db.getAllTimetables()) {
            db.deleteTimetable(timetable);
        }
        db.close();
        placeWidget(9);
        TimetableWidget.updateAllWidgets(context, true);
        shadowOf(manager).getViewFor(9).findViewById(R.id.holderLinearLayout).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConfigTextAdjustmentActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void cancelLeavesNoWidgetRow() throws Exception {
        // Cancel must finish with RESULT_CANCELED and write no widget row for id 8.
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, placeWidget(8)).setup().get();
        screen.findViewById(R.id.btnCancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(new WidgetDbHelper(context).getWidgetByWidgetId(8));
    }

    @Test
    public void sizeAdjustmentDraggedBelow40Stays40() throws Exception {
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, placeWidget(8)).setup().get();
        // Calls the listener directly with 25 as a user change. The screen clamps the value to 40
        // on the bar, the label and the static preference.
        shadowOf(screen.minProgressBar).getOnSeekBarChangeListener().onProgressChanged(screen.minProgressBar, 25, true);
        assertEquals(40, screen.minProgressBar.getProgress());
        assertEquals("40", screen.progressValueView.getText().toString());
        assertEquals(40, AppPreferences.customWidgetAdjustmentFactor);
    }

    @Test
    public void abButtonTurnsWeekPageAndBack() throws Exception {
        configure(placeWidget(7), "12");
        // The first tap stores calendarIndex 1 and redraws cyan Music in place of blue Maths. The
        // second tap returns to page 0 and Maths.
        shadowOf(manager).getViewFor(7).findViewById(R.id.btnABChange).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, new WidgetDbHelper(context).getWidgetByWidgetId(7).calendarIndex);
        assertTrue(pixels(Launcher.drawn.get(7), CYAN) > 500);
        assertEquals(0, pixels(Launcher.drawn.get(7), BLUE));

        shadowOf(manager).getViewFor(7).findViewById(R.id.btnABChange).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, new WidgetDbHelper(context).getWidgetByWidgetId(7).calendarIndex);
        assertTrue(pixels(Launcher.drawn.get(7), BLUE) > 500);
    }

    @Test
    public void textAdjustmentChangesSizeAndRedraws() throws Exception {
        configure(placeWidget(7), "9");
        // before is the Launcher's copy, so later redraws cannot change it and the final
        // comparison holds.
        Bitmap before = Launcher.drawn.get(7);
        shadowOf(manager).getViewFor(7).findViewById(R.id.holderLinearLayout).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConfigTextAdjustmentActivity.class.getName(), tap.getComponent().getClassName());

        ConfigTextAdjustmentActivity screen = Robolectric.buildActivity(ConfigTextAdjustmentActivity.class, tap).setup().get();
        // The screen opens with the stored size of 9 selected. Choosing 14 fills the preview, and
        // OK saves 14 and redraws, so the new picture differs.
        assertEquals("9", screen.fontSizeSpinner.getSelectedItem());
        choose(screen.fontSizeSpinner, "14");
        ShadowLooper.idleMainLooper();
        assertTrue(screen.previewLayout.getChildCount() > 0);
        screen.findViewById(R.id.btnOk).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(14, new WidgetDbHelper(context).getWidgetByWidgetId(7).fontSize);
        assertFalse(before.sameAs(Launcher.drawn.get(7)));
    }

    @Test
    public void timeZoneChangeRedrawsWidget() throws Exception {
        configure(placeWidget(7), "12");
        // TimetableService is created and started before the broadcast. Exactly one more update
        // must follow ACTION_TIMEZONE_CHANGED.
        Robolectric.buildService(TimetableService.class).create().startCommand(0, 1);
        int updates = Launcher.updates;
        context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(updates + 1, Launcher.updates);
    }

    @Test
    public void bootRedrawsWidget() throws Exception {
        configure(placeWidget(7), "12");
        // "exit" is set true before boot. After the boot broadcast and the services it started
        // have run, the widget has been redrawn and "exit" is false again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("exit", true).commit();
        int updates = Launcher.updates;
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // Robolectric only records started services, so they are run here before the update count
        // is checked.
        runStartedServices();
        assertTrue(Launcher.updates > updates);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("exit", true));
    }
}
