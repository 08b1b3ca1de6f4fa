/*
 * Draws the home-screen timetable widgets into bitmaps and hands them to the widget host. onUpdate
 * stores the context and manager and loads the colour arrays through loadResources. updateWidgets
 * then runs once per matching widget id: it derives a shared text scale from the widget's reported
 * size, picks a timetable and week variant from the widget's stored record, builds a header row of
 * day labels and stacks it over the grid from buildTimetableGrid. buildTimetableGrid lays out the
 * session labels and calls addCell for each visible class slot, joining consecutive rows of one
 * subject into a single tall cell. The assembled view tree is measured, laid out, drawn to a
 * bitmap and sent through RemoteViews; buildTimetableGrid reads the colour arrays and context, so
 * loadResources or onUpdate has to run before it.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.legacy.widget.Space;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Instance fields are rewritten on every update pass, so each widget's values replace the previous
 * widget's. textScale, appWidgetManager and the two size caches are static and so are shared by
 * every instance in the process.
 */
public class TimetableWidgetRenderer {
    /**
     * Set by onUpdate and loadResources; every view built here is created with it, so it must be
     * set before any drawing method runs.
     */
    private Context context;
    /**
     * Start-time label per grid row, filled in buildTimetableGrid; grid row i reads index i, and
     * index 0 belongs to the header spacer row and stays empty.
     */
    private String[] rowTimes;
    /**
     * Static, so it outlives the instance; onUpdate sets it before updateWidgets asks it for
     * widget ids, options and updates.
     */
    private  static AppWidgetManager appWidgetManager;
    /**
     * Created on first need for non-English weekday names, with the default locale of that moment,
     * and then reused by this instance.
     */
    private  SimpleDateFormat dateFormat = null;
	
    // -1 updates all widgets, otherwise only the widget with this id
    private int widgetIdFilter = -1;
    /**
     * Fixed id given to the top-left header label so it can be looked up with findViewById after
     * the header row is assembled, and then restyled by layout type.
     */
    private int timeViewId = 12345;
    /**
     * Reloaded at the start of every updateWidgets pass and applied to the text views built
     * afterwards, including those made in buildTimetableGrid.
     */
    private Typeface typeface = null;
    /**
     * Sizes in dp, taken per widget from its provider info or from the host's option bundle; they
     * only feed the first text-scale guess in updateWidgets.
     */
    private int minWidth = 0;
    private int minHeight = 0;
    private int widgetHeight = 0;
    private int widgetWidth = 0;
    /**
     * Read from the isPort resource on each pass; when false the first column is drawn twice as
     * wide, in both the header and the grid.
     */
    private boolean isPortrait = true;
    /**
     * Bitmap width and height of the last render per widget id, written after each draw; the
     * static tables last as long as the process.
     */
    private static Hashtable<Integer, Integer> widthCache = new Hashtable<>();
    private static Hashtable<Integer, Integer> heightCache = new Hashtable<>();
    /**
     * Fetched once in onUpdate and kept for later calls.
     */
    private PowerManager powerManager = null;
    /**
     * Colour strings from resource arrays, indexed by numbers stored in AppPreferences and parsed
     * with Color.parseColor at each use; loadResources fills both before any drawing.
     */
    private String[] textColors;
    private String[] bgColors;
    /**
     * Loaded once, on the first onUpdate.
     */
    private String[] defaultColorChoices;

    /**
     * Adds one subject cell: a RelativeLayout holding a TextView that fills it and a small icon
     * pinned to its bottom-right corner. The row and column specs place it, and a row spec with a
     * span makes it cover several rows. Colours are settled in layers: whiteNow turns the cell
     * white, the cell's darkness picks white or dark grey text with a matching icon tint, a custom
     * textColor then replaces both, and the colour-icon preference finally removes the icon tint.
     * bold marks today's column.
     */
    private void addCell(int colWidth, int rowHeight, GridLayout.Spec row, GridLayout.Spec col, int bgColor, String text,
                         final CellTag cellTag, GridLayout timetableGrid, int boxFontSize, int icon, boolean bold, int textColor) {
        // Under whiteNow every cell is white, but bgColor is kept for tinting the icon, so the
        // subject colour still shows.
        int cellColor = bgColor;
        if(AppPreferences.whiteNow) {
            cellColor = Color.WHITE;
        }

        // These grid params end up on the holder added at the end; the text view carries them only
        // until its next setLayoutParams.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(row, col);
        params.width = colWidth;
        params.height = rowHeight;
        params.setGravity(Gravity.FILL);

        RelativeLayout cellLayoutHolder = new RelativeLayout(this.context);

        TextView tv = new TextView(this.context);
        tv.setLayoutParams(params);

        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Replaces the grid params with RelativeLayout params, since the text view's parent is the
        // holder; the text fills the whole cell.
        tv.setLayoutParams(tvParams);
        tv.setBackgroundColor(cellColor);

        Drawable drawable;
        drawable  = context.getResources().getDrawable(R.drawable.box_border);
        // MULTIPLY tints the border drawable's pixels by the cell colour, so the frame takes the
        // subject colour; setBackground below replaces the plain colour set just before it.
        drawable.setColorFilter(cellColor, PorterDuff.Mode.MULTIPLY);

        tv.setBackground(drawable);

        // The same grid padding on all four sides keeps the text off the border; the icon margin
        // below uses the same value.
        tv.setPadding(TimetableFragment.gridPadding, TimetableFragment.gridPadding,
                TimetableFragment.gridPadding, TimetableFragment.gridPadding);
        TimetableUtils.setTypefaceStyle(tv, typeface);

        tv.setText(text);
        // textScale is the static factor set per widget in updateWidgets; it narrows or widens
        // glyphs to suit the widget's shape.
        tv.setTextScaleX(textScale);

        tv.setGravity(Gravity.LEFT | Gravity.TOP);

        ImageView ivSubject = new ImageView(this.context);
        // Icon -1 means no icon; a blank image still fills the ImageView, so the cell layout does
        // not change.
        if(icon == -1) {
            ivSubject.setImageResource(R.drawable.ic_blank);
        } else {
            ivSubject.setImageResource(TimetableUtils.getIconResId(context, icon));
        }

        // The icon is an iconSize square pinned to the bottom-right corner and inset by the grid
        // padding; it is drawn over the text view because it is added after it.
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(TimetableFragment.iconSize,
                TimetableFragment.iconSize);
        ivParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivParams.rightMargin = ivParams.bottomMargin = TimetableFragment.gridPadding;
        ivSubject.setLayoutParams(ivParams);
        // Stretched horizontally by the same factor as the text, so both look alike.
        ivSubject.setScaleX(textScale);

        // Darkness is judged on the colour actually painted, not on bgColor, so under whiteNow the
        // result follows white.
        boolean dark = ColorUtils.isDark(cellColor);
        if(dark) {
            tv.setTextColor(Color.WHITE);

            if(AppPreferences.whiteNow)
                ivSubject.setColorFilter(TimetableUtils.adjustColor(bgColor));
            else
                ivSubject.setColorFilter(Color.WHITE);
        } else {
            tv.setTextColor(Color.DKGRAY);

            if(AppPreferences.whiteNow)
                ivSubject.setColorFilter(TimetableUtils.adjustColor(bgColor));
            else
                ivSubject.setColorFilter(Color.GRAY);
        }

        // -999999 means no custom text colour. On dark cells the custom colour is lightened,
        // and on light cells it is adjusted first.
        if(textColor != -999999) {

            if(dark) {
                tv.setTextColor(ColorUtils.lighten(textColor));
                ivSubject.setColorFilter(ColorUtils.lighten(textColor));
            } else {
                tv.setTextColor(TimetableUtils.adjustColor(textColor));
                ivSubject.setColorFilter(TimetableUtils.adjustColor(textColor));
            }
        }

        // Runs after every tint above, so with colour icons the icon keeps its own colours even
        // when a custom text colour is set. If reading the preference throws, the error is printed
        // and the tint stays.
        try {
            if (AppPreferences.isUseColorIcon()) {
                ivSubject.setColorFilter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keeps the typeface chosen by setTypefaceStyle and only adds bold; callers pass true for
        // today's column.
        if(bold) {
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        }

        // The size is in raw pixels; callers pass values already converted from dp or scaled by
        // the font factor.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, boxFontSize);

        tv.setTag(cellTag);

        cellLayoutHolder.addView(tv);
        cellLayoutHolder.addView(ivSubject);

        // The holder, not the text view, takes the grid slot, so a row span given in row applies
        // to the whole cell.
        timetableGrid.addView(cellLayoutHolder, params);
    }

    /**
     * Returns the first timetable the database lists, or null when it holds none. updateWidgets
     * falls back to it when a widget has no stored record or its stored timetable id no longer
     * loads. The database helper is closed before returning.
     */
    private Timetable loadFirstEntry() {
        TimetableDatabase dh = new TimetableDatabase(context);
        List<Timetable> arr = dh.getAllTimetables();
        dh.close();

        if(arr.size() > 0) {
            return arr.get(0);
        } else {
            return null;
        }
    }

    /**
     * Builds the session-column background from two layers: the colour picked by
     * sessionColBgColorNum underneath and the gridline drawable on top. A new drawable is made at
     * each call, so each view gets its own; bgColors must already be loaded.
     */
    private LayerDrawable createLabelBackground() {
        Drawable bgColor = new ColorDrawable(Color.parseColor(bgColors[AppPreferences.sessionColBgColorNum]));
        Drawable borders = null;
        borders = context.getResources().getDrawable(R.drawable.left_label_gridline_widget);

        Drawable[] layers = new Drawable[2];
        layers[0] = bgColor;
        layers[1] = borders;
        return new LayerDrawable(layers);
    }

    /**
     * Renders every widget of TimetableWidget, or only widgetIdFilter when that is not -1. For
     * each one it sets textScale from the size options, attaches tap and A/B intents, loads the
     * widget record and timetable, builds the header and grid views, draws them into a bitmap and
     * updates the widget. A widget with no timetable available gets only the layout and its
     * intents.
     */
    private void updateWidgets(Context context) {
        // isPortrait and the preferences are refreshed first, because the header and grid sizes
        // below read them.
        isPortrait = context.getResources().getBoolean(R.bool.isPort);

        // Load settings
        AppPreferences.getInstance(context).loadPreferences();

        ComponentName thisWidget = new ComponentName(context, TimetableWidget.class);

        // All ids of this provider; the filter inside the loop narrows them.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        typeface = TimetableFragment.loadTypeface(this.context);

        for (int i = 0; i != appWidgetIds.length; i++) {
            int appWidget = appWidgetIds[i];

            if(widgetIdFilter == -1 || widgetIdFilter == appWidget) {

                Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidget);

                // Provider info supplies the declared minimum size, which is used when the host
                // gives no options.
                AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidget);

                minWidth = appWidgetInfo.minWidth;
                minHeight = appWidgetInfo.minHeight;

                widgetHeight = appWidgetInfo.minHeight;
                widgetWidth = appWidgetInfo.minWidth;

                int maxWidth = widgetOptions
                        .getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                int maxHeight = widgetOptions
                        .getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

                // A positive OPTION_APPWIDGET_MIN_WIDTH means the host reported sizes, so the
                // option values replace the provider defaults; otherwise the provider minimums are
                // kept.
                if (widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0) {
                    widgetWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                    widgetHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                    minWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                    minHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                } else {
                    widgetWidth = appWidgetInfo.minWidth;
                    widgetHeight = appWidgetInfo.minHeight;
                    minWidth = appWidgetInfo.minWidth;
                    minHeight = appWidgetInfo.minHeight;
                }

                if (isPortrait) {
                    textScale = widgetHeight / (float) widgetWidth;
                } else {
                    textScale = minHeight / (float) minWidth;
                }

                // Device icon scale, used below as the portrait multiplier.
                float textScaleAdjust = TimetableUtils.getIconScale(this.context);

                // The scale from the lines above is always replaced here. With a known maximum
                // width, portrait uses the device icon scale as the multiplier
                // and landscape a fixed 1.35. When the host reports no size, 0.82 is used. For
                // example, 400 by 200 in portrait with an icon scale of 1 gives 0.5.
                if (maxWidth != 0) {
                    if (isPortrait) {
                        textScale = maxHeight / (float) maxWidth * textScaleAdjust;
                    } else {
                        textScale = maxHeight / (float) maxWidth * 1.35f;
                    }
                } else {
                    textScale = .82f;
                }

                // One RemoteViews per widget; the intents, bitmap and visibility below are all set
                // on it before the single updateAppWidget call.
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.timetable_widget);

                // open widget configuration when touching it
                Intent newIntent = new Intent(this.context, ConfigTextAdjustmentActivity.class);
                newIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidget);
                // Each widget gets its own request code, so its PendingIntent is not merged with
                // another widget's; with FLAG_UPDATE_CURRENT a shared code would overwrite the
                // widget id extra. The 10000 offset keeps these codes apart from the plain ids
                // used by the A/B broadcast.
                int configId = appWidget + 10000;

                // From Android 12 a PendingIntent must declare its mutability, so FLAG_MUTABLE is
                // added there; earlier versions only get FLAG_UPDATE_CURRENT.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    views.setOnClickPendingIntent(R.id.holderLinearLayout, PendingIntent.getActivity(context, configId, newIntent,
                            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT, null));
                } else {
                    views.setOnClickPendingIntent(R.id.holderLinearLayout, PendingIntent.getActivity(context, configId, newIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT, null));
                }

                // Tapping the A/B button sends a broadcast to ChangeABReceiver carrying the widget
                // id under "widgetId"; the request code is the id itself.
                Intent abChangeIntent = new Intent(this.context, ChangeABReceiver.class);
                abChangeIntent.putExtra("widgetId" , appWidget);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    views.setOnClickPendingIntent(R.id.btnABChange, PendingIntent.getBroadcast(context, appWidget, abChangeIntent,
                            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    views.setOnClickPendingIntent(R.id.btnABChange, PendingIntent.getBroadcast(context, appWidget, abChangeIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
                }

                // The widget record, if there is one, holds this widget's font size, week variant
                // and timetable id; null means defaults throughout.
                WidgetDbHelper wdbh = new WidgetDbHelper(this.context);
                TimeLabelRecord timeLabelRecord = wdbh.getWidgetByWidgetId(appWidget);
                wdbh.close();

                // The default size is the grid font scaled by the global factor; a stored record
                // replaces it with its own size, scaled the same way and then converted through
                // xdpiToPx.
                int boxFontSize = (int) (TimetableFragment.boxFontSize * AppPreferences.fontSizeFactor);

                int variantToUse = 0;

                if(timeLabelRecord != null) {
                    float widgetFontSize = timeLabelRecord.fontSize * AppPreferences.fontSizeFactor;
                    boxFontSize = TimetableUtils.xdpiToPx(this.context, (int) widgetFontSize);

                    // calendarIndex picks the week variant; the top-left label below shows it as A
                    // to D.
                    variantToUse = (int)timeLabelRecord.calendarIndex;
                }

                Timetable table;

                // A stored id whose timetable no longer loads falls back to the first timetable,
                // just like a widget without a record.
                if(timeLabelRecord != null) {
                    int timetableId = (int) timeLabelRecord.timetableId;

                    TimetableDatabase dbh = new TimetableDatabase(this.context);
                    table = dbh.getTimetable(timetableId);
                    dbh.close();

                    if (table == null) {
                        table = loadFirstEntry();
                    }
                } else {
                    table = loadFirstEntry();
                }

                // With no timetable stored there is no table to draw; the widget still gets its
                // layout and its tap and A/B actions.
                if (table == null) {
                    appWidgetManager.updateAppWidget(appWidget, views);
                    continue;
                }

                // fall back to the first variant where the layout type has no such variant
                if(table.modeNum == 6L ||
                        table.modeNum == 7L ||
                        table.modeNum == 1L ||
                        table.modeNum == 2L && variantToUse > 1 ||
                        table.modeNum == 3L && variantToUse > 2 ||
                        table.modeNum == 3L && variantToUse > 3) {

                    // For example, mode 2 allows variants 0 and 1, mode 3 allows 0 to 2, mode 4 is
                    // not limited here, and modes 1, 6 and 7 always use 0; so mode 2 with stored
                    // variant 3 draws variant 0.
                    variantToUse = 0;
                }

                // Number of day columns; the column width and the header loop below both use it.
                int maxWeekDayCount = (int) table.colNum;

                int firstColWidth = TimetableFragment.firstColWidth;

                if(!isPortrait) {
                    firstColWidth = firstColWidth * 2;
                }

                // The header row is the fragment header height plus 5 px; buildTimetableGrid uses
                // the same sum when it works out the free height.
                int timeRowHeight = TimetableFragment.headerHeight + 5;

                // first top row with the layout label and the week days
                Point size = new Point();

                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);

                // Columns share the display width, not the widget width, minus the first column,
                // and the result is truncated. For example, a 1080 px display, a 120 px first
                // column and 5 days give 192 px per column.
                int colWidth = (int) (((double) size.x - firstColWidth) / maxWeekDayCount);

                long timetableLayoutType = table.modeNum;

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(firstColWidth, LinearLayout.LayoutParams.MATCH_PARENT);

                // Top-left header cell; its text and style are set here from the day label and
                // replaced below for layout types 1 to 4, 6 and 7.
                TextView tvTodaySquare = new TextView(this.context);
                tvTodaySquare.setBackground(createLabelBackground());
                TimetableUtils.setTypefaceStyle(tvTodaySquare, typeface);
                tvTodaySquare.setGravity(Gravity.CENTER);

                tvTodaySquare.setTextColor(Color.RED);
                String labelCurrentWeek = TimetableFragment.getDayLabel(context, timetableLayoutType, variantToUse);

                tvTodaySquare.setText(labelCurrentWeek);

                // The label uses the larger of two sizes: the header font plus 6dp in pixels, or
                // the cell font. For example, a 30 px header font plus 12 px for 6dp gives 42,
                // which wins over a 36 px cell font.
                int dipSchemeLabelFontSize = (int) TimetableUtils.dpToPx(this.context, 6.0f);

                int wantedFontSize = TimetableFragment.headerFontSize + dipSchemeLabelFontSize;
                int boxFontSizePx = boxFontSize;

                if (wantedFontSize > boxFontSizePx) {
                    tvTodaySquare.setTextSize(TypedValue.COMPLEX_UNIT_PX, wantedFontSize);
                } else {
                    tvTodaySquare.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            boxFontSizePx);
                }

                tvTodaySquare.setTypeface(tvTodaySquare.getTypeface(), Typeface.BOLD);
                tvTodaySquare.setHeight(timeRowHeight);
                tvTodaySquare.setTextScaleX(textScale);

                // Set before the cell joins the row, so findViewById can return it later.
                tvTodaySquare.setId(timeViewId);
                LinearLayout timeAndWeekLinearLayout = new LinearLayout(context);
                timeAndWeekLinearLayout.addView(tvTodaySquare, param);

                // Layout types 1 to 4 show real weekday names and mark today; other types show the
                // generic dayArr labels with no highlight.
                boolean isWeekdayLayout = false;
                if(timetableLayoutType == 1L ||
                        timetableLayoutType == 2L ||
                        timetableLayoutType == 3L ||
                        timetableLayoutType == 4L) {
                    isWeekdayLayout = true;
                }

                // dayArr holds generic column labels; dayArrAuto holds weekday names and is
                // swapped below for arrays that begin on Sunday or Saturday, to match weekStart.
                String[] dayArr = this.context.getResources().getStringArray(R.array.dayArr);
                String[] dayArrAuto = this.context.getResources().getStringArray(R.array.weekdayArr);

                if (AppPreferences.weekStart.equals("sun")) {
                    dayArrAuto = this.context.getResources().getStringArray(R.array.weekdayArrStartSunday);
                } else if (AppPreferences.weekStart.equals("sat")) {
                    dayArrAuto = this.context.getResources().getStringArray(R.array.weekdayArrStartSaturday);
                }

                Calendar calendar = Calendar.getInstance();

                // Calendar numbers the days 1 for Sunday through 7 for Saturday; this is today's
                // value, read before the loop moves the calendar.
                int weekDayInt = calendar.get(Calendar.DAY_OF_WEEK);

                String languageCode = TimetableUtils.getLanguageCode();

                for (int i2 = 0; i2 != maxWeekDayCount; i2++) {

                    // Only the last column gets 2dp extra, rounded up to whole pixels; colWidth
                    // changes here on the last pass only.
                    if (i2 == maxWeekDayCount - 1) {
                        colWidth = colWidth + (int) Math.ceil(TimetableUtils.dpToPx(this.context, 2.0f));
                    }

                    boolean isWeekDay = false;

                    param = new LinearLayout.LayoutParams(colWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                    TextView tvDay = new TextView(this.context);
                    tvDay.setGravity(Gravity.CENTER);
                    tvDay.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TimetableFragment.headerFontSize + 3);
                    tvDay.setLayoutParams(param);
                    tvDay.setTextScaleX(textScale);
                    TimetableUtils.setTypefaceStyle(tvDay, typeface);

                    if (isWeekdayLayout) {
                        // The Chinese branch takes names from the fixed array and matches today by
                        // index. With a Monday start, index 0 is Monday (day 2) and index 6 is
                        // Sunday (day 1); with a Sunday start, index k matches day k + 1; with a
                        // Saturday start, index 0 is Saturday (day 7) and every other index k
                        // matches day k. Any other weekStart leaves no column marked.
                        if (AppPreferences.isChineseLocale) {
                            tvDay.setText(dayArrAuto[i2]);

                            if (AppPreferences.weekStart.equals("mon") || AppPreferences.weekStart.equals("")) {
                                if (i2 == 6 && weekDayInt == 1) {
                                    isWeekDay = true;
                                } else if (i2 == 0 && weekDayInt == 2) {
                                    isWeekDay = true;
                                } else if (i2 == 1 && weekDayInt == 3) {
                                    isWeekDay = true;
                                } else if (i2 == 2 && weekDayInt == 4) {
                                    isWeekDay = true;
                                } else if (i2 == 3 && weekDayInt == 5) {
                                    isWeekDay = true;
                                } else if (i2 == 4 && weekDayInt == 6) {
                                    isWeekDay = true;
                                } else if (i2 == 5 && weekDayInt == 7) {
                                    isWeekDay = true;
                                } else {
                                    isWeekDay = false;
                                }
                            } else if (AppPreferences.weekStart.equals("sun")) {
                                if (i2 == 0 && weekDayInt == 1) {
                                    isWeekDay = true;
                                } else if (i2 == 1 && weekDayInt == 2) {
                                    isWeekDay = true;
                                } else if (i2 == 2 && weekDayInt == 3) {
                                    isWeekDay = true;
                                } else if (i2 == 3 && weekDayInt == 4) {
                                    isWeekDay = true;
                                } else if (i2 == 4 && weekDayInt == 5) {
                                    isWeekDay = true;
                                } else if (i2 == 5 && weekDayInt == 6) {
                                    isWeekDay = true;
                                } else if (i2 == 6 && weekDayInt == 7) {
                                    isWeekDay = true;
                                } else {
                                    isWeekDay = false;
                                }
                            } else if (AppPreferences.weekStart.equals("sat")) {
                                if (i2 == 0 && weekDayInt == 7) {
                                    isWeekDay = true;
                                } else if (i2 == 1 && weekDayInt == 1) {
                                    isWeekDay = true;
                                } else if (i2 == 2 && weekDayInt == 2) {
                                    isWeekDay = true;
                                } else if (i2 == 3 && weekDayInt == 3) {
                                    isWeekDay = true;
                                } else if (i2 == 4 && weekDayInt == 4) {
                                    isWeekDay = true;
                                } else if (i2 == 5 && weekDayInt == 5) {
                                    isWeekDay = true;
                                } else if (i2 == 6 && weekDayInt == 6) {
                                    isWeekDay = true;
                                } else {
                                    isWeekDay = false;
                                }
                            }

                        } else {
                            // Other locales move the calendar to the column's weekday within the
                            // current week, then compare it with today and, outside English,
                            // format that date's short name. An empty weekStart counts as Monday.
                            if (AppPreferences.weekStart.equals("mon") || AppPreferences.weekStart.equals("")) {

                                if (i2 == 0) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                } else if (i2 == 1) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                                } else if (i2 == 2) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                                } else if (i2 == 3) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                                } else if (i2 == 4) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                                } else if (i2 == 5) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                                } else if (i2 == 6) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                                }
                            } else if (AppPreferences.weekStart.equals("sun")) {
                                if (i2 == 0) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                                } else if (i2 == 1) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                } else if (i2 == 2) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                                } else if (i2 == 3) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                                } else if (i2 == 4) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                                } else if (i2 == 5) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                                } else if (i2 == 6) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                                }
                            } else if (AppPreferences.weekStart.equals("sat")) {
                                if (i2 == 0) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                                } else if (i2 == 1) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                                } else if (i2 == 2) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                } else if (i2 == 3) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                                } else if (i2 == 4) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                                } else if (i2 == 5) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                                } else if (i2 == 6) {
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                                }
                            }

                            // True only for the column whose weekday equals today's.
                            isWeekDay = calendar.get(Calendar.DAY_OF_WEEK) == weekDayInt;

                            // English reads the rotated array; other languages format the pattern
                            // "E" with the default locale, which gives the abbreviated weekday
                            // name.
                            if (languageCode.equals("en")) {
                                tvDay.setText(dayArrAuto[i2]);
                            } else {
                                if (dateFormat == null) {
                                    dateFormat = new SimpleDateFormat("E", Locale.getDefault());
                                }

                                String weekName = dateFormat.format(calendar.getTime());
                                tvDay.setText(weekName);
                            }
                        }

                    } else {
                        // Non-weekday layouts label column i from dayArr, so dayArr needs an entry
                        // for every column index.
                        tvDay.setText(dayArr[i2]);
                        isWeekDay = false;
                    }

                    Drawable bgColor;
                    // Header cell background: the colour from weekHeaderBgColorNum under the white
                    // gridline drawable.
                    bgColor = new ColorDrawable(Color.parseColor(bgColors[AppPreferences.weekHeaderBgColorNum]));

                    Drawable borders = null;

                    borders = this.context.getResources().getDrawable(R.drawable.white_bg_gridline);

                    Drawable[] layers = new Drawable[2];
                    layers[0] = bgColor;
                    layers[1] = borders;

                    tvDay.setBackground(new LayerDrawable(layers));

                    tvDay.setTextColor(Color.parseColor(textColors[AppPreferences.weekHeaderTextColorNum]));
                    TimetableUtils.setTypefaceStyle(tvDay, typeface);

                    // Today's cell switches to black bold text and a plain colour from
                    // weekHeaderTodayBgColorNum, which replaces the layered background and its
                    // gridlines.
                    if (isWeekDay) {
                        tvDay.setTextColor(Color.BLACK);
                        tvDay.setTypeface(typeface, Typeface.BOLD);
                        tvDay.setBackgroundColor(Color.parseColor(bgColors[AppPreferences.weekHeaderTodayBgColorNum]));
                    }

                    // Sunday in red
                    if (isWeekdayLayout) {
                        // Sunday's index depends on the week start: 6 for Monday or empty, 0 for
                        // Sunday, 1 for Saturday. This runs after the today styling, so Sunday
                        // stays red even when it is today.
                        if (AppPreferences.weekStart.equals("") || AppPreferences.weekStart.equals("mon")) {
                            if (i2 == 6) {
                                tvDay.setTextColor(Color.RED);
                            }
                        } else if (AppPreferences.weekStart.equals("sun")) {
                            if (i2 == 0) {
                                tvDay.setTextColor(Color.RED);
                            }
                        } else if (AppPreferences.weekStart.equals("sat")) {
                            if (i2 == 1) {
                                tvDay.setTextColor(Color.RED);
                            }
                        }

                    }

                    timeAndWeekLinearLayout.addView(tvDay, param);
                }

                // Thin horizontal line, one xdpi unit tall, placed between the header row and the
                // grid.
                TextView splitter = new TextView(this.context);
                splitter.setHeight(TimetableUtils.xdpiToPx(this.context, 1));
                splitter.setBackgroundColor(this.context.getResources().getColor(R.color.splitter_color));

                // The grid uses the same font size and variant as the header, so the A to D label
                // matches the week that is drawn.
                View timetableGrid = buildTimetableGrid(context, table, boxFontSize, variantToUse);

                TextView tvTime = timeAndWeekLinearLayout.findViewById(timeViewId);

                // Types 1, 6 and 7 draw the top-left label in grey at normal weight. Types 2, 3
                // and 4 draw it red and bold, with the variant letter followed by a space and the
                // more_dots string; for example, variant 1 shows "B" plus that suffix, and a
                // variant above 3 shows nothing. Other types keep the red day label set earlier.
                if(timetableLayoutType == 6L || timetableLayoutType == 7L || timetableLayoutType == 1L) {
                    // buyColorFont applies the loaded typeface directly; otherwise the shared
                    // styling helper is applied to the label's current typeface.
                    if(AppPreferences.buyColorFont) {
                        tvTime.setTypeface(typeface, Typeface.NORMAL);
                    } else {
                        TimetableUtils.setTypefaceStyle(tvTime, tvTime.getTypeface());
                    }

                    tvTime.setTextColor(Color.GRAY);
                } else if(timetableLayoutType == 2L || timetableLayoutType == 3L || timetableLayoutType == 4L) {
                    if(AppPreferences.buyColorFont) {
                        tvTime.setTypeface(typeface, Typeface.BOLD);
                    } else {
                        tvTime.setTypeface(tvTime.getTypeface(), Typeface.BOLD);
                    }

                    tvTime.setTextColor(Color.RED);
                    String addOn = " " + context.getString(R.string.more_dots);

                    if(variantToUse == 0) {
                        tvTime.setText("A" + addOn);
                    } else if(variantToUse == 1) {
                        tvTime.setText("B" + addOn);
                    } else if(variantToUse == 2) {
                        tvTime.setText("C" + addOn);
                    } else if(variantToUse == 3) {
                        tvTime.setText("D" + addOn);
                    } else {
                        tvTime.setText("");
                    }
                }

                // Vertical stack: header row, splitter, then the grid.
                LinearLayout mainLinearLayout = new LinearLayout(context);

                mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
                mainLinearLayout.addChildrenForAccessibility(null);

                mainLinearLayout.addView(timeAndWeekLinearLayout);
                mainLinearLayout.addView(splitter);
                mainLinearLayout.addView(timetableGrid);

                // Measuring with 0 for both sides means UNSPECIFIED, so every view takes its
                // natural size from the fixed pixel widths and heights set above; layout then
                // gives the tree the bounds that drawing the bitmap needs.
                mainLinearLayout.measure(0, 0);
                mainLinearLayout.layout(0, 0, mainLinearLayout.getMeasuredWidth(),
                        mainLinearLayout.getMeasuredHeight());

                // The laid-out tree is drawn into a bitmap, because RemoteViews supports only a
                // fixed set of view classes.
                Bitmap b = TimetableUtils.getViewBitmap(mainLinearLayout);

                // Records the rendered size per widget id in the static tables.
                if(widthCache != null) {
                    widthCache.put(appWidget, b.getWidth());
                    heightCache.put(appWidget, b.getHeight());
                }

                // The bitmap goes into the layout's ImageView, and the debug text is hidden.
                views.setImageViewBitmap(R.id.imageview, b);
                views.setViewVisibility(R.id.tvDebug, View.GONE);

                // 255 is fully opaque; setInt calls ImageView.setAlpha by name, and any failure is
                // printed and ignored.
                int alpha = 255;
                try {
                    views.setInt(R.id.imageview, "setAlpha", alpha);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // One update per widget sends the views, bitmap included, to the host.
                appWidgetManager.updateAppWidget(appWidget, views);

                // The bitmap is released after the views are sent; recycle errors are printed and
                // do not stop the loop.
                if (b != null) {
                    try {
                        b.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Requests a garbage collection after all the bitmaps have been made and released.
        System.gc();
    }

    /**
     * Static, so the last widget's value stays for the next caller; buildTimetableGrid and addCell
     * read it, and it holds 0.82 before any widget has set it.
     */
    private static float textScale = .82f;

    /**
     * Entry point for a render pass. It keeps the context and manager, loads a few resources once,
     * stores widgetId as the filter (-1 renders all widgets) and loads the colour arrays before
     * calling updateWidgets. Exceptions are printed and end the pass; an OutOfMemoryError ends the
     * whole process with status -1.
     */
    protected void onUpdate(AppWidgetManager appWidgetManager, Context context, boolean fromUserAction, int widgetId) {
        this.context = context;
        TimetableWidgetRenderer.appWidgetManager = appWidgetManager;

        if (defaultColorChoices == null) {
            defaultColorChoices = context.getResources().getStringArray(R.array.default_color_choice_dark_check);
        }

        // PowerManager is only fetched when not yet held.
        if (powerManager == null) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }

        widgetIdFilter = widgetId;

        loadResources(context);

        // An exception stops the rest of this pass, so widgets after the failing one are not
        // updated this time.
        try {
            updateWidgets(context);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError o) {
            o.printStackTrace();

            System.exit(-1);
        }

        System.gc();
    }

    /**
     * Keeps the context and loads the colour arrays and sizes that the drawing reads; the
     * text-adjustment preview calls it before buildTimetableGrid.
     */
    void loadResources(Context context) {
        // Both contexts must match, since buildTimetableGrid builds some views with its argument
        // and others with this.context.
        this.context = context;
        textColors = context.getResources().getStringArray(R.array.textColorArray);
        bgColors = context.getResources().getStringArray(R.array.bgColorArray);
        TimetableFragment.initResources(context);
    }

    /**
     * Builds the grid with the session labels and the subject cells of the given timetable.
     */
    public View buildTimetableGrid(Context context, Timetable timetable, int boxFontSize, int variant) {
        // Returned empty when timetable is null.
        GridLayout timetableGrid = new GridLayout(context);

        if (timetable != null) {
            String text;
            Point size = new Point();

            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);

            // One extra column holds the session labels and one extra row, row 0, holds the
            // zero-height spacers that fix the column widths. For example, 5 days and 8 sessions
            // give 6 columns, 9 rows and 10 row slots.
            final int weekDayTotal = (int) timetable.colNum;
            final int timePeriodTotal = (int) timetable.rowNum;

            int timeRowHeight = 0;

            final int gridColumnCount = weekDayTotal + 1;
            final int gridRowCount = timePeriodTotal + 1;
            // row labels and row specs hold one entry more than the grid has rows
            final int rowSlotCount = gridRowCount + 1;

            int firstColWidth = TimetableFragment.firstColWidth;

            if(!isPortrait) {
                firstColWidth = firstColWidth * 2;
            }

            // The same header height as in updateWidgets; it is subtracted from the free height
            // below.
            timeRowHeight = TimetableFragment.headerHeight + 5;

            String timeString = timetable.rowLabelXml;

            // Every slot starts empty, so rows without a parsed time show no time.
            rowTimes = new String[rowSlotCount];

            for (int i = 0; i != rowTimes.length; i++) {
                rowTimes[i] = "";
            }

            // Entry i labels grid row i + 1; a -1 hour or minute leaves that row blank, and
            // entries past the last slot are dropped.
            ArrayList<TimeLabelEntry> timetableTimes = TimetableUtils.parseSessions(timeString);

            for (int i = 0; i != timetableTimes.size(); i++) {

                if ((i + 1) < rowTimes.length) {
                    if (timetableTimes.get(i).hour == -1
                            || timetableTimes.get(i).minute == -1) {
                        rowTimes[i + 1] = "";
                    } else {
                        rowTimes[i + 1] = TimetableUtils.twoDigits(timetableTimes.get(i).hour)
                                + ":" + TimetableUtils.twoDigits(timetableTimes.get(i).minute);
                    }
                }
            }

            int height = 0;

            // Free height is the display height minus 25 xdpi unless fullScreen is set, minus 63
            // xdpi, minus the header row.
            height = size.y - ((!AppPreferences.fullScreen ? TimetableUtils.xdpiToPx(context, 25) : 0) + TimetableUtils.xdpiToPx(context, 63) + timeRowHeight);

            int minGridRowHeight = TimetableUtils.xdpiToPx(context, 35);
            // Each session row gets an equal share, gridRowCount - 1 being the session count, and
            // never less than 35 xdpi. For example, 1600 px free and 8 sessions give 200 px per
            // row.
            int gridRowHeight = (int) ((double) height / (gridRowCount - 1));

            if (gridRowHeight < minGridRowHeight) {
                gridRowHeight = minGridRowHeight;
            }

            // set up Spec positions in advance
            GridLayout.Spec[] weekDay = new GridLayout.Spec[gridColumnCount];
            for (int i1 = 0; i1 != weekDay.length; i1++) {
                weekDay[i1] = GridLayout.spec(i1);
            }

            GridLayout.Spec[] timePeriod = new GridLayout.Spec[rowSlotCount];
            for (int i1 = 0; i1 != timePeriod.length; i1++) {
                timePeriod[i1] = GridLayout.spec(i1);
            }

            // Spans all columns, for the full-width background of each session row.
            GridLayout.Spec colSpec = GridLayout.spec(0, gridColumnCount);

            // Same width formula as the header row, so cells line up with the day labels.
            int colWidth = (int) (((double) size.x - firstColWidth) / weekDayTotal);

            GridLayout.LayoutParams params = null;
            TextView tvGrid = null;
            TextView tvLeftSession = null;
            TextView tvSessionTime = null;
            LinearLayout rowLinearLayout = null;
            GridLayout.Spec row = null;
            GridLayout.Spec col = null;
            String timeText = "";

            final int leftSessionBgColor = Color.parseColor("#EEEEEE");

            // Column and row counts are set before children are added with explicit specs.
            timetableGrid.setColumnCount(gridColumnCount);
            timetableGrid.setRowCount(gridRowCount);

            // Each session row first gets a full-width background with gridlines, then its label
            // in column 0; later children draw over earlier ones, so the label and the subject
            // cells cover the background.
            for (int i = 1; i != gridRowCount; i++) {
                row = timePeriod[i];
                col = colSpec;

                int maskColor = TimetableFragment.translucentColor;

                params = new GridLayout.LayoutParams(row, col);

                // Width is the full display width, across all columns.
                params.width = size.x;
                params.height = gridRowHeight;

                params.topMargin = 0;

                int gravity = Gravity.FILL;

                params.setGravity(gravity);
                tvGrid = new TextView(this.context);

                tvGrid.setLayoutParams(params);
                Drawable bgColor = new ColorDrawable(Color.parseColor(bgColors[AppPreferences.mainBgColorNum]));
                Drawable borders = this.context.getResources().getDrawable(R.drawable.gridline, null);
                Drawable[] layers = new Drawable[2];
                layers[0] = bgColor;
                layers[1] = borders;
                LayerDrawable layerDrawable = new LayerDrawable(layers);

                tvGrid.setBackground(layerDrawable);

                tvGrid.setGravity(Gravity.CENTER);
                timetableGrid.addView(tvGrid, params);

                // session label in the first column
                row = timePeriod[i];
                col = weekDay[0];
                // Session numbers start at 1, matching the grid row.
                text = String.valueOf(i);

                params = new GridLayout.LayoutParams(row, col);

                params.width = firstColWidth;
                params.height = gridRowHeight;

                params.topMargin = 0;

                params.setGravity(gravity);

                timeText = "";

                // Times show only when the showTime preference is set.
                if (i < rowTimes.length && AppPreferences.showTime)
                    timeText = rowTimes[i];

                rowLinearLayout = new LinearLayout(this.context);
                rowLinearLayout.setOrientation(LinearLayout.VERTICAL);
                rowLinearLayout.setGravity(Gravity.CENTER);

                tvLeftSession = new TextView(this.context);
                tvLeftSession.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TimetableFragment.sessionFontSize + 3);
                tvLeftSession.setTextColor(Color
                        .parseColor(textColors[AppPreferences.sessionColTextColorNum]));
                tvLeftSession.setGravity(Gravity.CENTER);
                tvLeftSession.setText(text);
                tvLeftSession.setTextScaleX(textScale);
                tvLeftSession.setWidth(firstColWidth);
                TimetableUtils.setTypefaceStyle(tvLeftSession, typeface);

                tvSessionTime = new TextView(this.context);
                tvSessionTime
                        .setTextColor(Color
                                .parseColor(textColors[AppPreferences.sessionColTimeLabelColorNum]));
                tvSessionTime.setGravity(Gravity.CENTER);

                tvSessionTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, TimetableFragment.sessionTimeTextSize + 3);

                tvSessionTime.setTextScaleX(textScale);
                tvSessionTime.setText(timeText);
                tvSessionTime.setWidth(firstColWidth);
                TimetableUtils.setTypefaceStyle(tvSessionTime, typeface);

                // Without a time the time view is GONE, so the session number stays centred on its
                // own.
                if (timeText != null && !timeText.equals("")) {
                    tvSessionTime.setVisibility(View.VISIBLE);
                } else {
                    tvSessionTime.setVisibility(View.GONE);
                }

                layerDrawable = createLabelBackground();
                rowLinearLayout.setBackground(layerDrawable);

                // The time goes above the session number.
                rowLinearLayout.addView(tvSessionTime);
                rowLinearLayout.addView(tvLeftSession);

                timetableGrid.addView(rowLinearLayout, params);
            }

            // create the empty cell behind
            for (int i = 0; i != weekDayTotal + 1; i++) {
                // Row 0 gets one zero-height Space per column, the first firstColWidth wide and
                // the rest colWidth, so every column keeps its width even when no cell occupies
                // it.
                if (i == 0) {
                    row = timePeriod[0];
                    col = weekDay[i];

                    ViewGroup.MarginLayoutParams m = null;

                    m = new GridLayout.LayoutParams(row, col);

                    m.width = firstColWidth;
                    m.height = 0;
                    Space space = new Space(this.context);
                    timetableGrid.addView(space, m);
                } else {
                    row = timePeriod[0];
                    col = weekDay[i];

                    ViewGroup.MarginLayoutParams m = null;

                    m = new GridLayout.LayoutParams(row, col);

                    m.width = colWidth;
                    m.height = 0;

                    Space space = new Space(this.context);
                    timetableGrid.addView(space, m);
                }
            }

            final GridLayout.Spec[] column = weekDay;
            final GridLayout.Spec[] period = timePeriod;

            // Loads every subject of this timetable; each subject's slots are parsed from its own
            // xml.
            TimetableDatabase db = new TimetableDatabase(context);
            List<Subject> subjects = db.getSubjectsByTimetable(timetable.idpk);
            db.close();

            for (int y = 0; y != subjects.size(); y++) {

                Subject subject = subjects.get(y);

                ArrayList<ClassSlot> arr = TimetableUtils.parseSubjects(subject.xml);

                for (int i = 0; i != arr.size(); i++) {
                    // Row and column numbers are parsed from text, so the sort and the neighbour
                    // check compare integers.
                    arr.get(i).rowIndex = Integer.parseInt(arr.get(i).rowText);
                    arr.get(i).colIndex = Integer.parseInt(arr.get(i).colText);
                }

                Collections.sort(arr, TimetableFragment.slotComparator);

                // analyze boxes' start and end positions
                if (arr.size() >= 2) {
                    // After sorting, two neighbouring slots of one week page and column with rows
                    // n and n + 1 are joined. The first slot of a run becomes its leader, and groupIndex
                    // records the leader's position in arr. Every later slot in the run is flagged
                    // isHidden and adds one to the leader's spanCount. For example, rows 1, 2 and 3
                    // in one column give the leader spanCount 2.
                    for (int k = 0; k != arr.size() - 1; k++) {
                        ClassSlot rec1 = arr.get(k);
                        ClassSlot rec2 = arr.get(k + 1);
                        if (rec1.day == rec2.day && rec1.colIndex == rec2.colIndex) {
                            if ((rec1.rowIndex + 1) == rec2.rowIndex) {
                                // then this box spreads to the next slot

                                if (rec1.groupIndex == -1) {
                                    rec1.isSpanHead = true;
                                    rec1.groupIndex = k;
                                    rec1.spanCount++;
                                    rec2.groupIndex = k;
                                    rec2.isHidden = true;
                                } else {
                                    // rec1 already belongs to a run, so the count goes to the
                                    // leader found through groupIndex, and rec2 joins the same
                                    // run.
                                    arr.get(rec1.groupIndex).spanCount++;
                                    rec2.groupIndex = rec1.groupIndex;
                                    rec2.isHidden = true;
                                }
                            }
                        }
                    }
                }

                // Only slots of the requested week variant are drawn, and slots merged into a
                // leader are skipped because the leader's span covers them.
                for (int i = 0; i != arr.size(); i++) {
                    if (arr.get(i).day != variant) {
                        continue;
                    }
                    if (arr.get(i).isHidden) {
                        continue;
                    }

                    try {

                        // A null name or location becomes an empty string first, since string
                        // joining would otherwise insert the word null.
                        if (subject.defaultLocation == null) {
                            subject.defaultLocation = "";
                        }
                        if (subject.name == null) {
                            subject.name = "";
                        }

                        String subjectDetail = "";

                        // An empty note shows the subject's default location.
                        if("".equals(arr.get(i).note)) {
                            subjectDetail = (subject.name + "\n" + subject.defaultLocation);
                        } else {
                            subjectDetail = (subject.name + "\n" + arr.get(i).note);
                        }

                        // For example, an empty name with the location Room 5 gives Room 5,
                        // because trim also removes the leading newline.
                        subjectDetail = subjectDetail.trim(); // trim newline at the end

                        CellTag tag = new CellTag();
                        tag.subject = subject;

                        String iconInfo = subject.infoXml;

                        int bgColorInt = (int) subject.colorNum;

                        // The icon index and the custom text colour come from the subject's info
                        // xml.
                        IconColor iconColor = TimetableUtils.parseIconInfo(iconInfo);

                        // -999999 marks "no colour chosen"; addCell then picks white or dark grey
                        // text by the cell colour.
                        int textColor = iconColor.color;

                        // isToday decides bold text from the slot's column and the layout type.
                        boolean highlight = TimetableFragment.isToday(arr.get(i).colIndex, (int)timetable.modeNum);

                        // A slot that leads a run of consecutive rows spans spanCount + 1 rows
                        // starting at its own row. For example, a slot at row 2 with spanCount 2
                        // covers rows 2, 3 and 4.
                        if (arr.get(i).isSpanHead) {
                            addCell(colWidth, gridRowHeight,
                                    GridLayout.spec(arr.get(i).rowIndex, arr.get(i).spanCount + 1),
                                    column[Integer.parseInt(arr.get(i).colText)],
                                    bgColorInt, subjectDetail, tag, timetableGrid,
                                    boxFontSize, iconColor.iconIndex, highlight, textColor);
                        } else {
                            // A slot outside any run occupies a single row, taken from the
                            // prepared period specs.
                            addCell(colWidth, gridRowHeight, period[Integer.parseInt(arr.get(i).rowText)],
                                    column[Integer.parseInt(arr.get(i).colText)],
                                    bgColorInt, subjectDetail, tag, timetableGrid,
                                    boxFontSize, iconColor.iconIndex, highlight, textColor);
                        }

                    } catch (Exception e) {
                        // A failing slot, such as one whose column number has no spec, is printed
                        // and skipped; the remaining slots are still drawn.
                        e.printStackTrace();
                    }
                }

            }
        }

        // The caller attaches the returned grid; it is not added to any parent here.
        return timetableGrid;
    }

}
