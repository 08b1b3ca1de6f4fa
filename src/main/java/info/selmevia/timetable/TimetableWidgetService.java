/*
 * Renders every home-screen timetable widget as one bitmap inside a background job. startWork
 * queues an intent, and onHandleWork loads the colour tables, the shared AppWidgetManager and an
 * optional target widget id before calling refreshWidgets. For each widget, refreshWidgets picks
 * the stored or first timetable and builds an off-screen view tree: the header from
 * buildDayHeader, a splitter line, and the grid from buildTimetableGrid, which adds cells through
 * addSubjectCell and addSpacer. The tree is then measured, laid out, drawn to a bitmap and pushed
 * through RemoteViews. The builders read instance fields (typeface, textScaleXFactor, periodTimes,
 * textColors, bgColors, context), so those must be set before any view is built.
 */
package info.selmevia.timetable;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.JobIntentService;
import android.support.v4.widget.Space;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * JobIntentService calls onHandleWork on a background thread for each intent queued through
 * enqueueWork, handling them one after another.
 */
public class TimetableWidgetService extends JobIntentService {
    /**
     * Set to the service itself in onHandleWork; loadFirstTimetable, addSubjectCell and addSpacer
     * use this field rather than a parameter, so they work only after onHandleWork has run.
     */
    private Context context;
    private PowerManager powerManager;
    /**
     * Static tables keyed by widget id, holding the pixel width and height of the last bitmap
     * rendered for that widget; refreshWidgets rewrites both entries on each render.
     */
    private static Hashtable<Integer, Integer> bitmapWidths = new Hashtable<>();
    private static Hashtable<Integer, Integer> bitmapHeights = new Hashtable<>();
    private String[] defaultColorChoices;
    /**
     * -1 means refresh every widget of this provider; any other value limits refreshWidgets to
     * that one widget id. Set from the "widgetId" extra on each work item.
     */
    private int targetWidgetId = -1;
    /**
     * Created lazily in buildDayHeader with pattern "E" in the default locale, then reused for
     * every column and every later run.
     */
    private SimpleDateFormat dayFormat = null;
    /**
     * Filled by loadPeriodTimes, indexed by period row number from 1; index 0 stays empty and the
     * grid loop never reads it.
     */
    private String[] periodTimes;
    /**
     * Id given to the header's top-left label so refreshWidgets can find it with findViewById
     * after buildDayHeader has returned the header.
     */
    private int textViewId = 12345;

    /**
     * Reloaded from Common.getTypeface at the start of each refresh and applied to header, time
     * and subject text.
     */
    private Typeface typeface = null;
    /**
     * Passed to the image view's setAlpha on every update; 255 keeps the bitmap fully opaque.
     */
    private static int alpha = 255;
    /**
     * Widget size fields, refilled for each widget in refreshWidgets from the host options or from
     * the provider's declared minimums.
     */
    private int widgetWidth = 0;
    private int widgetHeight = 0;
    private int widgetMaxHeight = 0;
    private int widgetMaxWidth = 0;
    /**
     * Horizontal text stretch applied to header, time and subject text and to subject icons;
     * refreshWidgets recomputes it for each widget, with 0.82 as the fallback.
     */
    private static float textScaleXFactor = 0.82f;
    /**
     * Colour strings from resources, indexed by the Prefs colour indexes; onHandleWork reloads
     * both arrays before each refresh.
     */
    private String[] textColors;
    private String[] bgColors;
    /**
     * Read from R.bool.isPort; in landscape the time column is drawn twice as wide.
     */
    private boolean portrait = true;
    /**
     * Static and created once in onHandleWork, then shared by every later work item.
     */
    private static AppWidgetManager appWidgetManager;
    /**
     * Entry point for callers. Every request is queued under job id 1001 and then handled in
     * onHandleWork.
     */
    static void startWork(Context context, Intent intent) {
        enqueueWork(context, TimetableWidgetService.class, 1001, intent);
    }

    /**
     * Redraws each widget in turn: size and scale factor first, then click actions, then timetable
     * choice, then the view tree, which is drawn to a bitmap and sent with updateAppWidget. A
     * widget with no timetable gets only its layout and click actions.
     */
    private void refreshWidgets(Context context) {
        portrait = context.getResources().getBoolean(R.bool.isPort);

        // Loads preferences before any static Prefs field (customFontEnabled, weekStart, colour
        // indexes) is read below.
        Prefs.getInstance(context).load();

        //Obtain appropriate widget and update them.
        ComponentName thisWidget = new ComponentName(context, TimetableWidget.class);

        // Ids of every placed widget of this provider; an empty array means the loop body never
        // runs.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        typeface = Common.getTypeface(context);

        for (int widgetId : allWidgetIds) {
            // When a single widget was requested, every other id is skipped.
            if (targetWidgetId != -1) {
                if (targetWidgetId != widgetId) continue;
            }

            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);

            // The provider's declared minimum size is the default for all four size fields.
            AppWidgetProviderInfo appWidgetProviderInfo = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetInfo(widgetId);
            widgetWidth = appWidgetProviderInfo.minWidth;
            widgetHeight = appWidgetProviderInfo.minHeight;
            widgetMaxHeight = appWidgetProviderInfo.minHeight;
            widgetMaxWidth = appWidgetProviderInfo.minWidth;

            // Bundle.getInt returns 0 for a missing key, so maxWidth is 0 when the host has
            // reported no size; that case selects the 0.82 fallback below.
            int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // When the host has reported a minimum width, the four fields take host-reported
            // values; otherwise they keep the provider's declared minimum size.
            if (options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0) {
                widgetMaxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                widgetMaxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                widgetWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                widgetHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            }
            else {
                widgetMaxWidth = appWidgetProviderInfo.minWidth;
                widgetMaxHeight = appWidgetProviderInfo.minHeight;
                widgetWidth = appWidgetProviderInfo.minWidth;
                widgetHeight = appWidgetProviderInfo.minHeight;
            }
            // Portrait uses the ratio of max height to max width, landscape the ratio of the other
            // pair of fields.
            if (portrait) {
                textScaleXFactor = ((float) widgetMaxHeight) / widgetMaxWidth;
            }
            else {
                textScaleXFactor = ((float)widgetHeight) / widgetWidth;
            }

            // This block replaces the ratio set just above in both branches. Example: maxWidth 300
            // and maxHeight 400 give 400/300 × tempX in portrait (0.8 when tempX is 0.6) and
            // 400/300 × 1.35 = 1.8 in landscape.
            float tempX = Utils.getScaleFactor(context);
            if (maxWidth != 0) {
                if (portrait) {
                    textScaleXFactor = ((float) maxHeight) / maxWidth * tempX;
                } else {
                    textScaleXFactor = ((float) maxHeight) / maxWidth * 1.35f;
                }
            } else {
                textScaleXFactor = 0.82f;
            }
            Log.d("timetable", "maxWidth: " + maxWidth);
            Log.d("timetable", "WIDGET_TEXT_FONT_SCALE_X_FACTOR: " + textScaleXFactor);


            // Prepare the RemoteViews for the widget layout.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.timetable_widget);

            // Tapping the widget body opens MainActivity with this widget's id.
            Intent actionIntent = new Intent(context, MainActivity.class);
            actionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.holderLinearLayout, pendingIntent);

            // The A/B button sends a broadcast to ChangeABReceiver. Using widgetId as the request
            // code gives each widget its own PendingIntent, so FLAG_UPDATE_CURRENT does not
            // overwrite another widget's extra.
            Intent actionIntent2 = new Intent(context, ChangeABReceiver.class);
            actionIntent2.putExtra("widgetId", widgetId);
            PendingIntent pendingIntent2 =
                    PendingIntent.getBroadcast(context, widgetId, actionIntent2, PendingIntent.FLAG_UPDATE_CURRENT );
            views.setOnClickPendingIntent(R.id.btnABChange, pendingIntent2);

            // Without a settings row the widget uses the default text size and week 0. Otherwise
            // the stored text size is converted from dp to px, and weekIndex chooses the week (A,
            // B, ...) to show.
            int textSize = Common.defaultTextSize;
            WidgetSetting wgRow = new WidgetDbAdapter(context).getSetting(widgetId);
            int barIndex = 0;
            if (wgRow != null) {
                textSize = Utils.dpToPx(context, (int)wgRow.textSize);
                barIndex = (int)wgRow.weekIndex;
            }

            // A stored timetable id that no longer resolves falls back to the first timetable, as
            // does a widget with no settings row.
            Timetable timetable = null;
            if (wgRow != null) {
                int timetableID = (int)wgRow.timetableId;
                TimetableDbAdapter dbAdp = new TimetableDbAdapter(context);
                timetable = dbAdp.getTimetable(timetableID);
                dbAdp.close();
                if (timetable == null) {
                    timetable = loadFirstTimetable();
                }
            }
            else {
                timetable = loadFirstTimetable();
            }

            if (timetable != null) {
                // Sets barIndex back to 0 for types 1, 6 and 7, and for a week index past the last
                // week of an AB or ABC timetable. Example: type 2 with barIndex 2 shows week A.
                // Type 4 keeps any index.
                if ((timetable.type == 6)
                        || (timetable.type == 1)
                        || (timetable.type == 7)
                        || (timetable.type == 2 && barIndex > 1) // AB week
                        || (timetable.type == 3 && barIndex > 2) // ABC week
                        || (timetable.type == 3 && barIndex > 3)
                        ) {
                    barIndex = 0;
                }
            }

            // With no timetable stored there is no table to draw; the widget still gets its layout
            // and its tap and A/B actions.
            if (timetable == null) {
                appWidgetManager.updateAppWidget(widgetId, views);
                // Skips the drawing steps below for this widget only; the loop goes on to the next
                // id.
                continue;
            }

            Timetable periodRow = timetable;
            // numOfPeriods holds the timetable's dayCount, the number of day columns in the
            // header.
            int numOfPeriods = (int)timetable.dayCount;
            // Time column width, doubled in landscape, plus the header height with 5 px added;
            // buildTimetableGrid computes the same values so header and grid line up.
            int measureWidth = Common.timeColumnWidth;
            if (!portrait) measureWidth = measureWidth << 1;
            int measureHeight = Common.dayHeaderHeight + 5;

            Point screenSize;

            //Get the actual display size of the device
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            screenSize = new Point();
            display.getSize(screenSize);
            // Day column width is screen width minus the time column, divided by the column count
            // and rounded down. Example: 1080 px wide, a 120 px column and 5 days give 192 px per
            // day.
            View dayLayout = buildDayHeader(numOfPeriods, measureHeight, (int)((double)(screenSize.x-measureWidth) / (double)numOfPeriods),
                    measureWidth, periodRow.type, context, barIndex, textSize);

            // A one-dp line in the splitter colour between the header and the grid.
            TextView splitterTextView = new TextView(context);
            splitterTextView.setHeight(Utils.dpToPx(context, 1));
            splitterTextView.setBackgroundColor(context.getResources().getColor(R.color.splitter_color));

            // insert view
            View view = buildTimetableGrid(context, timetable, textSize, barIndex);

            // The header label made by buildDayHeader is restyled here. Types 1, 6 and 7 get grey
            // normal text, types 2 to 4 get red bold text with the week letter, and any other type
            // keeps the header's own styling.
            TextView weekID = (TextView)dayLayout.findViewById(textViewId);
            if (timetable.type == 6
                    || timetable.type == 7
                    || timetable.type == 1
                    ) {
                if (Prefs.customFontEnabled) {
                    weekID.setTypeface(typeface, Typeface.NORMAL);
                }
                else {
                    Typeface typeface2 = weekID.getTypeface();
                    weekID.setTypeface(typeface2, Typeface.NORMAL);
                }
                weekID.setTextColor(Color.GRAY);
            }
            else if (timetable.type == 2  // AB week
                    || timetable.type == 3  // ABC week
                    || timetable.type == 4  // ABCD week
                    ) {
                if (Prefs.customFontEnabled) {
                    weekID.setTypeface(typeface, Typeface.BOLD);
                }
                else {
                    Typeface typeface2 = weekID.getTypeface();
                    weekID.setTypeface(typeface2, Typeface.BOLD);
                }
                weekID.setTextColor(Color.RED);

                String tmpStr = " " + context.getString(R.string.more_dots);

                // barIndex 0 to 3 maps to the letters A to D followed by a space and the more_dots
                // string; any other index clears the label.
                if (barIndex == 0) {
                    weekID.setText("A" + tmpStr);
                }
                else if (barIndex == 1) {
                    weekID.setText("B" + tmpStr);
                }
                else if (barIndex == 2) {
                    weekID.setText("C" + tmpStr);
                }
                else if (barIndex == 3) {
                    weekID.setText("D" + tmpStr);
                }
                else {
                    weekID.setText("");
                }

            }

            // Header, splitter and grid are stacked top to bottom in that order.
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.addChildrenForAccessibility(null);
            ll.addView(dayLayout);
            ll.addView(splitterTextView);
            ll.addView(view);

            // measure(0, 0) passes UNSPECIFIED specs, so the tree takes the sizes its children ask
            // for. layout must follow, because a view cannot be drawn to a bitmap before it has
            // bounds.
            ll.measure(0, 0);
            ll.layout(0, 0, ll.getMeasuredWidth(), ll.getMeasuredHeight());

            // The bitmap size is the measured size of the whole tree, recorded per widget id.
            Bitmap bm = Utils.toBitmap(ll);
            if (bitmapWidths != null) {
                bitmapWidths.put(widgetId, bm.getWidth());
                bitmapHeights.put(widgetId, bm.getHeight());
            }
            views.setImageViewBitmap(R.id.imageview, bm);

            // The debug text view in the layout is always hidden.
            views.setViewVisibility(R.id.tvDebug, View.GONE);

            int aValue = alpha;
            try {
                // A failure to set the alpha is printed and ignored, so the widget update below
                // still goes out.
                views.setInt(R.id.imageview, "setAlpha", aValue);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(widgetId, views);

            // The bitmap is recycled once it has been handed to updateAppWidget, releasing its
            // pixel memory before the next widget is drawn; errors here are printed and ignored.
            if (bm != null) {
                try {
                    bm.recycle();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } // end for
        System.gc();
    }

    /**
     * Returns the first timetable in the list from getTimetables, or null when there is none. The
     * adapter is closed before the list is read, and the field context must already be set.
     */
    private Timetable loadFirstTimetable() {
        Timetable timetable;
        TimetableDbAdapter dbAdp1 = new TimetableDbAdapter(context);
        List<Timetable> timetables = dbAdp1.getTimetables();

        dbAdp1.close();

        timetable = null;
        for (int idx=0; idx != timetables.size(); idx++) {
            timetable = timetables.get(idx);
            break;
        }

        return timetable;
    }
    /**
     * Builds a GridLayout with row 0 as a zero-height spacer row, rows 1 to periodCount as
     * periods, column 0 for period number and time, and columns 1 to dayCount for days. Subject
     * cells go on top of the row backgrounds. A null timetable gives an empty grid.
     */
    private View buildTimetableGrid(Context context, Timetable timetable, int textSize, int barIndex) {
        // insert view
        View view = new GridLayout(context);
        if (timetable != null) {
            Point screenSize;

            //Get the actual display size of the device
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            screenSize = new Point();
            display.getSize(screenSize);

            GridLayout gl = (GridLayout)view;

            int numOfPeriods = (int)timetable.dayCount;
            // The row count includes spacer row 0, so 8 periods give 9 rows.
            int numOfRows = (int)timetable.periodCount + 1;
            int numOfColumns = numOfPeriods + 1;
            int measureWidth = Common.timeColumnWidth;
            if (!portrait) measureWidth = measureWidth << 1;
            int measureHeight = Common.dayHeaderHeight + 5;
            int cellWidth = measureWidth;

            // Must run before the row loop, which reads periodTimes[x] for x from 1 to numOfRows -
            // 1.
            loadPeriodTimes(numOfRows, timetable.periodTimes);

            int widthUnit = screenSize.x;
            int heightUnit = screenSize.y;
            // The height left for period rows is the screen height minus status bar, navigation
            // bar and header.
            heightUnit -= (Utils.getStatusBarHeight(context) + Utils.getNavigationBarHeight(context) + measureHeight);
            int minHeight = Utils.dpToPx(context, 35);
            // Row height is the remaining height divided among the periods, but never below 35 dp.
            // Example: 1500 px for 8 periods gives 187 px; for 20 periods 75 px, which rises to
            // 105 px at density 3.
            int height = (int)((double)heightUnit / (numOfRows - 1));
            if (height < minHeight) {
                height = minHeight;
            }

            GridLayout.Spec[] columnSpecs = new GridLayout.Spec[numOfColumns];
            for (int i=0; i != columnSpecs.length; i++) {
                columnSpecs[i] = GridLayout.spec(i);
            }

            GridLayout.Spec[] rowSpecs = new GridLayout.Spec[numOfRows+1]; // add one for empty spacer row
            for (int i=0; i != rowSpecs.length; i++) {
                rowSpecs[i] = GridLayout.spec(i);
            }

            // Spans every column from column 0; each period row's background uses it so the
            // gridline runs across the full width.
            GridLayout.Spec weekDayID = GridLayout.spec(0, columnSpecs.length);
            // Same formula as the header's day width in refreshWidgets, so grid columns sit under
            // their day names.
            int weekDayWidth = (int)((double)(widthUnit - measureWidth) / (double)numOfPeriods);

            String vividColor = "#EEEEEE";
            int borderColor = Color.parseColor(vividColor);

            gl.setColumnCount(columnSpecs.length);
            gl.setRowCount(numOfRows);

            // left panel
            for (int x=1; x!= numOfRows; x++) {
                TextView tvBorder;
                GridLayout.LayoutParams param = null;

                // spec (toppos, spanSize), (leftpos, spanSize)

                GridLayout.Spec rowID   = rowSpecs[x];
                GridLayout.Spec coldID =  weekDayID;
                param = new GridLayout.LayoutParams(rowID, coldID);
                param.width = widthUnit;
                param.height = height;
                int gap = 0;
                param.topMargin = gap;

                param.setGravity(Gravity.FILL);

                tvBorder = new TextView(context);
                tvBorder.setLayoutParams(param);

                // set up the gridlines
                Drawable background = new ColorDrawable(Color.parseColor(bgColors[Prefs.gridBgColorIndex]));
                Drawable gridline = null;
                // The two-argument getDrawable is used from API level 22 up; lower levels use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= 22) {
                    gridline = getResources().getDrawable(R.drawable.gridline, null);
                }
                else {
                    gridline = getResources().getDrawable(R.drawable.gridline);
                }
                Drawable[] layers = new Drawable[ 2 ];
                layers[0] = background;
                layers[1] = gridline;
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                tvBorder.setBackground(layerDrawable);
                tvBorder.setGravity(Gravity.CENTER);

                gl.addView(tvBorder, param);

                // time
                String tmpTimeStr = "";
                rowID   = rowSpecs[x];
                coldID =  columnSpecs[0]; // spec (toppos, spanSize), (leftpos, spanSize)
                String tmpRowId = String.valueOf(x);
                param = new GridLayout.LayoutParams(rowID, coldID);
                param.width = cellWidth;
                param.height = height;
                param.topMargin = 0;
                param.setGravity(Gravity.FILL);

                // Each row shows its period time unless showPeriodTime is off, in which case the
                // time is blank.
                tmpTimeStr = periodTimes[x];
                if (!Prefs.showPeriodTime) tmpTimeStr = "";

                LinearLayout tempLayout = new LinearLayout(context);
                tempLayout.setOrientation(LinearLayout.VERTICAL);
                tempLayout.setGravity(Gravity.CENTER);

                TextView tvID = new TextView(context);
                tvID.setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.periodNumberTextSize+3);
                tvID.setTextColor(Color.parseColor(textColors[Prefs.periodNumberColorIndex]));
                tvID.setGravity(Gravity.CENTER);
                tvID.setText(tmpRowId);
                tvID.setTextScaleX(textScaleXFactor);
                tvID.setWidth(cellWidth);
                tvID.setTypeface(typeface);

                TextView tvTime = new TextView(context);
                tvTime.setTextColor(Color.parseColor(textColors[Prefs.periodTimeColorIndex]));
                tvTime.setGravity(Gravity.CENTER);
                tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.periodTimeTextSize+3);

                tvTime.setTextScaleX(textScaleXFactor);
                tvTime.setText(tmpTimeStr);
                tvTime.setWidth(cellWidth);
                tvTime.setTypeface(typeface);

                // A blank time is set to GONE, so the period number is centred alone in the cell.
                if (tmpTimeStr == null || tmpTimeStr.equals("")) {
                    tvTime.setVisibility(View.GONE);
                }
                else {
                    tvTime.setVisibility(View.VISIBLE);
                }

                tempLayout.setBackground(createCellBackground());
                // The time is added above the period number in the vertical layout.
                tempLayout.addView(tvTime);
                tempLayout.addView(tvID);
                gl.addView(tempLayout, param);

            } // end for

            // add row header for GridLayout to work
            for (int x=0; x != numOfColumns; x++) {
                if (x == 0) addSpacer(cellWidth, 0, rowSpecs[0], columnSpecs[x], gl);
                else addSpacer(weekDayWidth, 0, rowSpecs[0], columnSpecs[x], gl);
            }

            // get all subjects for this timetable
            TimetableDbAdapter dbAdp2 = new TimetableDbAdapter(context);
            List<Subject> hhRecList = dbAdp2.getSubjects(timetable.id);
            dbAdp2.close();

            // parse the slots of each subject
            for (int x=0; x != hhRecList.size(); x++) {
                Subject hhRec = hhRecList.get(x);

                // parseInt throws on a non-numeric row or column; this loop has no catch, so such
                // an exception leaves buildTimetableGrid.
                ArrayList<Slot> tmpHashList = Utils.parseSlots(hhRec.slots);
                for (int y = 0; y!=tmpHashList.size(); y++) {
                    Slot tmpHHRec = tmpHashList.get(y);
                    tmpHHRec.rowIndex = Integer.parseInt(tmpHHRec.row);
                    tmpHHRec.columnIndex = Integer.parseInt(tmpHHRec.column);
                } // end for

                // sort
                Collections.sort(tmpHashList, Common.slotComparator);

                tmpHashList = markMergedCells(tmpHashList);
                for (int y = 0; y!=tmpHashList.size(); y++) {
                    try {
                        Slot tmpHHRec = tmpHashList.get(y);

                        // Only slots of the shown week are drawn. Merged followers are skipped
                        // because their lead cell already spans their rows.
                        if (tmpHHRec.weekIndex != barIndex) continue;
                        if (tmpHHRec.merged) continue;

                        if (hhRec.room == null) hhRec.room = "";
                        if (hhRec.name == null) hhRec.name = "";

                        // A room set on the slot wins over the subject's room. trim drops the
                        // trailing newline when both rooms are empty, so "Math" + "\n" + "" shows
                        // as "Math".
                        String subject = hhRec.name;
                        if (!"".equals(tmpHHRec.room))
                            subject = hhRec.name + "\n" + tmpHHRec.room;
                        else
                            subject = hhRec.name + "\n" + hhRec.room;
                        subject = subject.trim();

                        SubjectTag tag = new SubjectTag();
                        tag.subject = hhRec;
                        int bgColor = (int) hhRec.color;
                        SubjectStyle style = Utils.parseStyle(hhRec.style);
                        // -999999 is the marker for no custom text colour; addSubjectCell then
                        // picks white or dark grey text by the background.
                        int subjectTextColor = style.textColor;
                        // Whether this slot's day column is today, which makes the subject text
                        // bold.
                        boolean isToday = Common.isToday(tmpHHRec.columnIndex, (int) timetable.type);

                        // A lead cell spans span + 1 rows from its own row. Example: rows 2 to 4
                        // with span 2 become spec(2, 3).
                        if (tmpHHRec.mergeStart) {
                            // merged cell spans the following periods
                            int colIndex = Integer.parseInt(tmpHHRec.column);
                            addSubjectCell(weekDayWidth, height, GridLayout.spec(tmpHHRec.rowIndex, tmpHHRec.span + 1),
                                    columnSpecs[colIndex],
                                    bgColor, subject, tag,
                                    gl, textSize, style.icon, isToday, subjectTextColor);
                        }
                        else {
                            addSubjectCell(weekDayWidth, height, rowSpecs[Integer.parseInt(tmpHHRec.row)],
                                    columnSpecs[Integer.parseInt(tmpHHRec.column)],
                                    bgColor, subject, tag,
                                    gl, textSize, style.icon, isToday, subjectTextColor);
                        }
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                } // end for t
            } // end for i
        } // end if

        return view;
    }


    /**
     * Builds a horizontal row: a label cell of measureWidth with id textViewId, then
     * numberOfColumns day cells of weekDayWidth. Day names, today highlighting and red Sunday text
     * apply only to types 1 to 4.
     */
    private View buildDayHeader(int numberOfColumns, int measureHeight, int weekDayWidth, int measureWidth, long timetableType, Context context, int barIndex, int textSize) {
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(measureWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        TextView tvSpace = new TextView(context);
        tvSpace.setBackground(createCellBackground());

        tvSpace.setTypeface(typeface);
        tvSpace.setGravity(Gravity.CENTER);
        tvSpace.setTextColor(Color.RED);

        String displayName = Common.getTimetableLabel(context, timetableType, barIndex);
        tvSpace.setText(displayName);

        // Label text size is the larger of dayTextSize plus 6 dp and textSize. Example: 30 + 18 px
        // against 42 px gives 48 px.
        int paddingSize = (int)Utils.dpToPxFloat(context, 6.0f);
        if ((Common.dayTextSize + paddingSize) > textSize) {
            tvSpace.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Common.dayTextSize + paddingSize));
        }
        else {
            tvSpace.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        tvSpace.setTypeface(tvSpace.getTypeface(), Typeface.BOLD);
        tvSpace.setHeight(measureHeight);
        tvSpace.setTextScaleX(textScaleXFactor);

        tvSpace.setId(textViewId);

        LinearLayout innerParent = new LinearLayout(context);

        innerParent.addView(tvSpace, layoutParam);

        // weekday names and highlighting only for these timetable types
        boolean highlightSunday = false;
        boolean highlightMonday = false;
        if (timetableType == 1
                || timetableType == 2 //AB
                || timetableType == 3 //ABC
                || timetableType == 4 //ABCD
                )
        {
            highlightSunday = true;
            highlightMonday = true;
        }

        // "sun" and "sat" switch to the matching weekday array; "mon", an empty value or any other
        // value keeps the Monday-first array.
        String[] dayArr = context.getResources().getStringArray(R.array.dayArr);
        String[] weekdayArr = context.getResources().getStringArray(R.array.weekdayArr);
        if (Prefs.weekStart.equals("sun")) {
            weekdayArr = context.getResources().getStringArray(R.array.weekdayArrStartSunday);
        }
        else if (Prefs.weekStart.equals("sat")) {
            weekdayArr = context.getResources().getStringArray(R.array.weekdayArrStartSaturday);
        }

        int todayID = -1;
        Calendar calendar = Calendar.getInstance();
        // Read before the loop sets the calendar's weekday, so it keeps today's value: 1 is Sunday
        // and 7 is Saturday.
        todayID = calendar.get(Calendar.DAY_OF_WEEK);
        String lang = Utils.getLanguage();
        for (int x=0; x != numberOfColumns; x++) {
            boolean isToday = false;

            // Only the last cell is widened, by 2 dp rounded up to whole pixels, to cover width
            // lost to rounding. Example: density 2.75 gives 5.5, so 6 px are added.
            if (x == (numberOfColumns-1)) { // last cell, to add on remainder pixels due to width division rounds up
                final float scale = Utils.dpToPxFloat(context, 2.0f);
                int remainderPixels = (int)Math.ceil(scale);
                weekDayWidth += remainderPixels;
            }
            LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(weekDayWidth, LinearLayout.LayoutParams.MATCH_PARENT);

            TextView time = new TextView(context);
            time.setGravity(Gravity.CENTER);
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.dayTextSize+3);
            time.setLayoutParams(layoutParam2);
            time.setTextScaleX(textScaleXFactor);
            time.setTypeface(typeface);

            if (highlightMonday) {
                // With default names the text comes from weekdayArr, and today is the column whose
                // position matches the weekday for the chosen start day. Example: a Monday start
                // and a Wednesday today mark x == 2.
                if (Prefs.useDefaultDayNames) {
                    time.setText(weekdayArr[x]);

                    if (Prefs.weekStart.equals("mon") || Prefs.weekStart.equals("")) {
                        if (x == 6 && todayID == Calendar.SUNDAY) {
                            isToday = true;
                        }
                        else if (x==0 && todayID==Calendar.MONDAY)  {
                            isToday = true;
                        }
                        else if (x==1 && todayID==Calendar.TUESDAY)  {
                            isToday = true;
                        }
                        else if (x==2 && todayID==Calendar.WEDNESDAY)  {
                            isToday = true;
                        }
                        else if (x==3 && todayID==Calendar.THURSDAY)  {
                            isToday = true;
                        }
                        else if (x==4 && todayID==Calendar.FRIDAY)  {
                            isToday = true;
                        }
                        else if (x==5 && todayID==Calendar.SATURDAY)  {
                            isToday = true;
                        }
                    }
                    else if (Prefs.weekStart.equals("sun")) {
                        if (x == 0 && todayID == Calendar.SUNDAY) {
                            isToday = true;
                        } else if (x == 1 && todayID == Calendar.MONDAY) {
                            isToday = true;
                        } else if (x == 2 && todayID == Calendar.TUESDAY) {
                            isToday = true;
                        } else if (x == 3 && todayID == Calendar.WEDNESDAY) {
                            isToday = true;
                        } else if (x == 4 && todayID == Calendar.THURSDAY) {
                            isToday = true;
                        } else if (x == 5 && todayID == Calendar.FRIDAY) {
                            isToday = true;
                        } else if (x == 6 && todayID == Calendar.SATURDAY) {
                            isToday = true;
                        }
                    }
                    else if (Prefs.weekStart.equals("sat")) {
                        if (x == 0 && todayID == Calendar.SATURDAY) {
                            isToday = true;
                        } else if (x == 1 && todayID == Calendar.SUNDAY) {
                            isToday = true;
                        } else if (x == 2 && todayID == Calendar.MONDAY) {
                            isToday = true;
                        } else if (x == 3 && todayID == Calendar.TUESDAY) {
                            isToday = true;
                        } else if (x == 4 && todayID == Calendar.WEDNESDAY) {
                            isToday = true;
                        } else if (x == 5 && todayID == Calendar.THURSDAY) {
                            isToday = true;
                        } else if (x == 6 && todayID == Calendar.FRIDAY) {
                            isToday = true;
                        }
                    }
                }
                else {
                    // Otherwise the shared calendar is moved to the column's weekday and compared
                    // with todayID. English uses the array text; other languages use the locale's
                    // short day name from dayFormat.
                    if (Prefs.weekStart.equals("mon") || Prefs.weekStart.equals("")) {
                        if (x==0) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        }
                        else if (x==1) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                        }
                        else if (x==2) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                        }
                        else if (x==3) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                        }
                        else if (x==4) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                        }
                        else if (x==5) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        }
                        else if (x==6) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        }
                    }
                    else if (Prefs.weekStart.equals("sun")) {
                        if (x==0) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        }
                        else if (x==1) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        }
                        else if (x==2) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                        }
                        else if (x==3) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                        }
                        else if (x==4) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                        }
                        else if (x==5) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                        }
                        else if (x==6) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        }
                    }
                    else if (Prefs.weekStart.equals("sat")) {
                        if (x==0) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        }
                        else if (x==1) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        }
                        else if (x==2) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        }
                        else if (x==3) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                        }
                        else if (x==4) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                        }
                        else if (x==5) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                        }
                        else if (x==6) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                        }
                    }

                    int daysOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (daysOfWeek == todayID) isToday = true;

                    if (lang.equals("en")) {
                        time.setText(weekdayArr[x]);
                    }
                    else {
                        if (dayFormat == null) {
                            dayFormat = new SimpleDateFormat("E", Locale.getDefault());
                        }
                        time.setText(dayFormat.format(calendar.getTime()));
                    }
                }
            }
            else {
                time.setText(dayArr[x]);
            }

            // Each cell gets the header background colour with a gridline layered on top, plus the
            // header text colour.
            ColorDrawable background = new ColorDrawable(Color.parseColor(bgColors[Prefs.dayHeaderBgColorIndex]));
            Drawable splitter = getResources().getDrawable(R.drawable.white_bg_gridline);
            Drawable[] layers = new Drawable[ 2 ];
            layers[0] = background;
            layers[1] = splitter;
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            time.setBackground(layerDrawable);
            time.setTextColor(Color.parseColor(textColors[Prefs.dayHeaderTextColorIndex]));
            time.setTypeface(typeface);

            // for highlighting current day week
            if (isToday) {
                time.setTextColor(Color.BLACK);
                time.setTypeface(typeface, Typeface.BOLD);
                time.setBackgroundColor(Color.parseColor(bgColors[Prefs.todayBgColorIndex]));
            }

            // Runs after the today styling, so the Sunday column keeps red text even when it is
            // today. Its position depends on the start day: 6 for Monday, 0 for Sunday and 1 for
            // Saturday.
            if (highlightSunday) {
                if (Prefs.weekStart.equals("") || Prefs.weekStart.equals("mon")) {
                    if (x==6) {
                        time.setTextColor(Color.RED);
                    }
                }
                else if (Prefs.weekStart.equals("sun")) {
                    if (x==0) {
                        time.setTextColor(Color.RED);
                    }
                }
                else if (Prefs.weekStart.equals("sat")) {
                    if (x==1) {
                        time.setTextColor(Color.RED);
                    }
                }
            }

            innerParent.addView(time, layoutParam2);
        } // for

        return innerParent;
    }

    /**
     * Adds one subject cell: a RelativeLayout holding the text view, which fills it, and an icon
     * pinned bottom right. Text and icon colours are chosen by how dark the background is.
     */
    private void addSubjectCell(final int width, int height, GridLayout.Spec rowID,
                                GridLayout.Spec columnID, int bgColor, String subject, SubjectTag tag,
                                GridLayout rootGrid, int textSize, int icon, boolean isToday, int subjectTextColor) {
        TextView tvSubject;
        int tmpBgColor;
        // With plainSubjectBackground on, every cell is white and the subject colour is used only
        // to tint the icon.
        if (Prefs.plainSubjectBackground) {
            tmpBgColor = Color.WHITE;
        }
        else {
            tmpBgColor = bgColor;
        }

        // spec (toppos, spanSize), (leftpos, spanSize)
        GridLayout.LayoutParams param = new GridLayout.LayoutParams(rowID, columnID);
        param.width = width;
        param.height = height;

        param.setGravity(Gravity.FILL);


        RelativeLayout rl = new RelativeLayout(context);

        tvSubject = new TextView(context);
        tvSubject.setLayoutParams(param);
        RelativeLayout.LayoutParams rl_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


        rl_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        tvSubject.setLayoutParams(rl_param);

        tvSubject.setBackgroundColor(tmpBgColor);

        // The border drawable tinted with MULTIPLY by the background colour becomes the text
        // view's background, replacing the plain colour set just above.
        Drawable drawable = getResources() .getDrawable(R.drawable.box_border);
        drawable.setColorFilter(tmpBgColor, PorterDuff.Mode.MULTIPLY);

        tvSubject.setBackground(drawable);
        tvSubject.setPadding(Common.cellPadding, Common.cellPadding, Common.cellPadding, Common.cellPadding);

        tvSubject.setTypeface(typeface);
        tvSubject.setText(subject);
        tvSubject.setTextScaleX(textScaleXFactor);

        tvSubject.setGravity(Gravity.LEFT | Gravity.TOP);


        ImageView img_view = new ImageView(context);
        // -1 means no icon, so the blank drawable keeps the icon slot empty.
        if (icon == -1) {
            img_view.setImageResource(R.drawable.ic_blank);
        }
        else {
            img_view.setImageResource(Utils.getIconResId(context, icon));
        }
        int tmpImgSize = (int) Common.iconSize;

        RelativeLayout.LayoutParams rl_img_param = new RelativeLayout.LayoutParams(tmpImgSize, tmpImgSize);
        rl_img_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_img_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_img_param.bottomMargin = Common.cellPadding;
        rl_img_param.rightMargin = Common.cellPadding;
        img_view.setLayoutParams(rl_img_param);

        // The icon is stretched by the same factor as the text, so both keep matching proportions.
        img_view.setScaleX(textScaleXFactor);

        // Default text is white on a dark background and dark grey on a light one. The icon
        // follows the same rule, or takes a version of the subject colour adjusted for a light
        // background when the background is plain.
        boolean darkBackground = ColorHelper.isDark(tmpBgColor);
        if (darkBackground) {
            tvSubject.setTextColor(Color.WHITE);

            if (Prefs.plainSubjectBackground) {
                img_view.setColorFilter(ColorHelper.toLightBackgroundColor(bgColor));
            }
            else {
                img_view.setColorFilter(Color.WHITE);
            }
        }
        else {
            tvSubject.setTextColor(Color.DKGRAY);

            if (Prefs.plainSubjectBackground) {
                img_view.setColorFilter(ColorHelper.toLightBackgroundColor(bgColor));
            }
            else {
                img_view.setColorFilter(Color.GRAY);
            }
        }



        // A custom text colour overrides those defaults for both text and icon, adjusted for a
        // dark or light background.
        if (subjectTextColor != -999999) {
            if (darkBackground) {
                tvSubject.setTextColor(ColorHelper.toDarkBackgroundColor(subjectTextColor));
                img_view.setColorFilter(ColorHelper.toDarkBackgroundColor(subjectTextColor));
            }
            else {
                tvSubject.setTextColor(ColorHelper.toLightBackgroundColor(subjectTextColor));
                img_view.setColorFilter(ColorHelper.toLightBackgroundColor(subjectTextColor));
            }
        }

        if (isToday) {
            tvSubject.setTypeface(tvSubject.getTypeface(), Typeface.BOLD);
        }

        // textSize is already in pixels, so COMPLEX_UNIT_PX applies it unchanged.
        tvSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        tvSubject.setTag(tag);

        rl.addView(tvSubject);
        rl.addView(img_view);

        rootGrid.addView(rl, param);

    }

    /**
     * Marks runs of consecutive periods in place and returns the same list. A null list, or one
     * with fewer than two slots, comes back untouched. On a left slot, a leadIndex of -1 means it
     * is not yet part of a run.
     */
    private static ArrayList<Slot> markMergedCells(ArrayList<Slot> inputHHRecList) {
        if (inputHHRecList != null && inputHHRecList.size() > 0) {
            // Walks adjacent pairs of slots sorted by column then row, so a run of consecutive
            // periods in one day column of one week collapses onto its first slot. Example: rows
            // 2,3,4 in column 1 give row 2 mergeStart with span 2, and rows 3 and 4 marked merged
            // with leadIndex pointing at row 2's list position.
            for (int x = 0; x != inputHHRecList.size()-1; x++) {
                Slot leftRec = inputHHRecList.get(x);
                Slot rightRec = inputHHRecList.get(x+1);

                if (leftRec.weekIndex != rightRec.weekIndex) continue; // same week
                if (leftRec.columnIndex != rightRec.columnIndex) continue; // same day column
                if ((leftRec.rowIndex + 1) != rightRec.rowIndex) continue; // consecutive periods

                // The first pair of a run makes the left slot its lead, pointing at its own
                // position, and marks the right slot as merged into it.
                if (leftRec.leadIndex == -1) {
                    leftRec.mergeStart = true;
                    leftRec.leadIndex = x;
                    leftRec.span += 1;

                    rightRec.leadIndex = x;
                    rightRec.merged = true;
                }
                else {
                    // A pair deeper in a run extends the lead's span, found through the left
                    // slot's leadIndex, and passes the same lead index on to the right slot.
                    Slot leftLeadRec = inputHHRecList.get(leftRec.leadIndex);
                    leftLeadRec.span += 1;
                    rightRec.leadIndex = leftRec.leadIndex;
                    rightRec.merged = true;
                }
            }
        }

        return inputHHRecList;
    }

    /**
     * A zero-height Space whose only job is to give its column a fixed width in the grid.
     */
    private void addSpacer(int width, int height, GridLayout.Spec rowID, GridLayout.Spec columnID, GridLayout rootGrid) {
        // spec (toppos, spanSize), (leftpos, spanSize)
        GridLayout.LayoutParams param = new GridLayout.LayoutParams(rowID, columnID);
        param.width = width;

        param.height = 0;

        rootGrid.addView(new Space(context), param);
    }

    /**
     * Builds numOfRows + 1 entries, all starting empty. Parsed entry x goes to index x + 1,
     * entries past the end are dropped, and -1 in hour or minute leaves the slot empty. Example: 9
     * rows with 12 parsed times fill indexes 1 to 9 and drop the last two.
     */
    private void loadPeriodTimes(int numOfRows, String json) {
        periodTimes = new String[numOfRows+1];
        for (int x=0; x != periodTimes.length; x++) {
            periodTimes[x] = "";
        }

        ArrayList<PeriodTime> hhRecList = Utils.parsePeriodTimes(json);

        for (int x=0; x != hhRecList.size(); x++) {
            int tmpIndex = x+1;
            if (tmpIndex >= (periodTimes.length)) {
                continue;
            }
            if (hhRecList.get(x).hour != -1 &&
                    hhRecList.get(x).minute != -1) {
                periodTimes[tmpIndex] = Utils.twoDigits(hhRecList.get(x).hour) + ":" + Utils.twoDigits(hhRecList.get(x).minute);
            }
            else {
                periodTimes[tmpIndex] = "";
            }
        } // end for
    }

    /**
     * Label background colour with the left-label gridline layered on top. A new drawable is built
     * on every call, so views never share one instance.
     */
    private LayerDrawable createCellBackground() {
        ColorDrawable background = new ColorDrawable(Color.parseColor(bgColors[Prefs.labelBgColorIndex]));
        Drawable splitter = getResources().getDrawable(R.drawable.left_label_gridline_widget);
        Drawable[] layers = new Drawable[ 2 ];
        layers[0] = background;
        layers[1] = splitter;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        return layerDrawable;
    }

    /**
     * Handles one queued intent. A null intent keeps the previous targetWidgetId; an intent
     * without the extra resets it to -1, meaning all widgets. Colour arrays and Common are set up
     * before refreshWidgets reads them.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        context = this;

        if (defaultColorChoices == null) {
            defaultColorChoices = context.getResources().getStringArray(R.array.default_color_choice_dark_check);
        }
        if (appWidgetManager == null) {
            appWidgetManager = AppWidgetManager.getInstance(this);
        }
        if (powerManager == null) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        if (intent != null) {
            targetWidgetId = intent.getIntExtra("widgetId", -1);
        }
        textColors = getResources().getStringArray(R.array.textColorArray);
        bgColors = getResources().getStringArray(R.array.bgColorArray);

        Common.init(context);

        try {
            refreshWidgets(context);
        } catch (java.lang.OutOfMemoryError ex) {
            ex.printStackTrace();
            // An OutOfMemoryError while drawing ends the whole process with status -1 instead of
            // returning from the job.
            System.exit(-1);
        }

        System.gc();
    }
}
