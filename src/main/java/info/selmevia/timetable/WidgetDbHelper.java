/*
 * SQLite store for home-screen widget settings, kept in one table keyed by an autoincrement idpk.
 * Rows come back as TimeLabelRecord objects, either all rows for one timetable or a single row by
 * widget id. updateWidget writes a record back by idpk and stamps modifyDate. Each method opens
 * its own database handle and closes it before returning, so no connection stays open between
 * calls.
 */
package info.selmevia.timetable;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WidgetDbHelper extends SQLiteOpenHelper {

    /**
     * The log tag is the fully qualified class name.
     */
    private String tag = WidgetDbHelper.class.getName();

    /**
     * Produces the same yyyy-MM-dd HH:mm:ss text layout that CURRENT_TIMESTAMP writes into
     * createDate. SimpleDateFormat is not thread-safe, so using this one instance from several
     * threads at once can garble dates.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public WidgetDbHelper(Context context) {
        // The database file is named widget, at version 1. Raising this number makes the helper
        // call onUpgrade, which only logs and leaves the table as it is.
        super(context, "widget", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Numeric settings sit in INTEGER columns, and bShowName and xml are TEXT. createDate
        // fills itself on insert, while modifyDate has no default.
        String createWidgetTable = "CREATE TABLE widget (idpk INTEGER PRIMARY KEY AUTOINCREMENT, widgetIdNum INTEGER, timetableIdfk INTEGER, fontSizeNum INTEGER, colorNum INTEGER, themeIndexNum INTEGER, bShowName TEXT, alphaNum INTEGER, calendarIndexNum INTEGER, xml TEXT, createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, modifyDate TIMESTAMP );";
        db.execSQL(createWidgetTable);
        Log.d(tag, "Creating DB...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(tag, "Upgrade DB from v" + oldVersion + " to v" + newVersion);
    }

    /**
     * Returns every row whose timetableIdfk equals timetableId, in no declared order. The list is
     * empty, never null, when nothing matches.
     */
    public List<TimeLabelRecord> getWidgetsByTimetable(int timetableId) {
        List<TimeLabelRecord> recordList = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query("widget", new String[]{"idpk", "widgetIdNum", "timetableIdfk", "fontSizeNum", "colorNum", "themeIndexNum", "bShowName", "alphaNum", "calendarIndexNum", "xml", "createDate", "modifyDate"}, "timetableIdfk=?", new String[]{String.valueOf(timetableId)}, null, null, null, null);
        // moveToFirst is false for an empty result, which skips the loop; otherwise the do-while
        // visits each row once.
        if (cursor.moveToFirst()) {
            do {
                int columnIndex = cursor.getColumnIndex("idpk");
                int columnIndex2 = cursor.getColumnIndex("widgetIdNum");
                int columnIndex3 = cursor.getColumnIndex("timetableIdfk");
                int columnIndex4 = cursor.getColumnIndex("fontSizeNum");
                int columnIndex5 = cursor.getColumnIndex("colorNum");
                int columnIndex6 = cursor.getColumnIndex("themeIndexNum");
                int columnIndex7 = cursor.getColumnIndex("bShowName");
                int columnIndex8 = cursor.getColumnIndex("alphaNum");
                int columnIndex9 = cursor.getColumnIndex("calendarIndexNum");
                int columnIndex10 = cursor.getColumnIndex("xml");
                int columnIndex11 = cursor.getColumnIndex("createDate");
                int columnIndex12 = cursor.getColumnIndex("modifyDate");
                // Values are read as strings and then parsed, so a NULL or non-numeric value in
                // any numeric column throws NumberFormatException.
                int id = Integer.parseInt(cursor.getString(columnIndex));
                long widgetIdValue = Long.parseLong(cursor.getString(columnIndex2));
                long timetableIdValue = Long.parseLong(cursor.getString(columnIndex3));
                long fontSize = Long.parseLong(cursor.getString(columnIndex4));
                long color = Long.parseLong(cursor.getString(columnIndex5));
                long themeIndex = Long.parseLong(cursor.getString(columnIndex6));
                String showName = cursor.getString(columnIndex7);
                long alpha = Long.parseLong(cursor.getString(columnIndex8));
                long calendarIndex = Long.parseLong(cursor.getString(columnIndex9));
                String xml = cursor.getString(columnIndex10);
                cursor.getString(columnIndex11);
                cursor.getString(columnIndex12);
                // Filled field by field. The id is the table's idpk, which updateWidget later uses
                // to find the row.
                TimeLabelRecord record = new TimeLabelRecord();
                record.id = id;
                record.widgetId = widgetIdValue;
                record.timetableId = timetableIdValue;
                record.fontSize = fontSize;
                record.color = color;
                record.themeIndex = themeIndex;
                record.showName = showName;
                record.alpha = alpha;
                record.xml = xml;
                record.calendarIndex = calendarIndex;
                recordList.add(record);
            } while (cursor.moveToNext());
        }
        // Closing the database here means the next helper call opens it again.
        cursor.close();
        database.close();
        return recordList;
    }

    /**
     * Looks up by the widget id stored in widgetIdNum rather than by idpk. If several rows share
     * that value, only the first one returned is used; null comes back when none matches.
     */
    public TimeLabelRecord getWidgetByWidgetId(int widgetId) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query("widget", new String[]{"idpk", "widgetIdNum", "timetableIdfk", "fontSizeNum", "colorNum", "themeIndexNum", "bShowName", "alphaNum", "calendarIndexNum", "xml", "createDate", "modifyDate"}, "widgetIdNum=?", new String[]{String.valueOf(widgetId)}, null, null, null, null);
        // If the cursor is null, only the database is closed and null is returned.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("idpk");
                int columnIndex2 = cursor.getColumnIndex("widgetIdNum");
                int columnIndex3 = cursor.getColumnIndex("timetableIdfk");
                int columnIndex4 = cursor.getColumnIndex("fontSizeNum");
                int columnIndex5 = cursor.getColumnIndex("colorNum");
                int columnIndex6 = cursor.getColumnIndex("themeIndexNum");
                int columnIndex7 = cursor.getColumnIndex("bShowName");
                int columnIndex8 = cursor.getColumnIndex("alphaNum");
                int columnIndex9 = cursor.getColumnIndex("calendarIndexNum");
                int columnIndex10 = cursor.getColumnIndex("xml");
                int columnIndex11 = cursor.getColumnIndex("createDate");
                int columnIndex12 = cursor.getColumnIndex("modifyDate");
                int id = Integer.parseInt(cursor.getString(columnIndex));
                long widgetIdValue = Long.parseLong(cursor.getString(columnIndex2));
                long timetableId = Long.parseLong(cursor.getString(columnIndex3));
                long fontSize = Long.parseLong(cursor.getString(columnIndex4));
                long color = Long.parseLong(cursor.getString(columnIndex5));
                long themeIndex = Long.parseLong(cursor.getString(columnIndex6));
                String showName = cursor.getString(columnIndex7);
                long alpha = Long.parseLong(cursor.getString(columnIndex8));
                long calendarIndex = Long.parseLong(cursor.getString(columnIndex9));
                String xml = cursor.getString(columnIndex10);
                String createDate = cursor.getString(columnIndex11);
                String modifyDate = cursor.getString(columnIndex12);
                // This path passes the raw createDate and modifyDate strings into the full
                // constructor along with the parsed values.
                TimeLabelRecord label = new TimeLabelRecord(id, widgetIdValue, timetableId, fontSize, color, themeIndex, showName, alpha, calendarIndex, xml, createDate, modifyDate);
                cursor.close();
                database.close();
                return label;
            } else {
                cursor.close();
                database.close();
                return null;
            }
        }
        database.close();
        return null;
    }

    /**
     * Overwrites every stored column except idpk and createDate from record, matching the row by
     * record.id. It returns the number of rows changed: 1 for an existing id, 0 when no row has
     * that idpk.
     */
    public int updateWidget(TimeLabelRecord record) {
        Date now = new Date();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Long fields go into INTEGER columns; showName and xml are stored as text.
        values.put("widgetIdNum", record.widgetId);
        values.put("timetableIdfk", record.timetableId);
        values.put("fontSizeNum", record.fontSize);
        values.put("colorNum", record.color);
        values.put("themeIndexNum", record.themeIndex);
        values.put("bShowName", record.showName);
        values.put("alphaNum", record.alpha);
        values.put("calendarIndexNum", record.calendarIndex);
        values.put("xml", record.xml);
        // modifyDate gets the current time in the shared format, so an update made at noon stores
        // a value ending in 12:00:00.
        values.put("modifyDate", dateFormat.format(now));
        int ret = db.update("widget", values, "idpk=?", new String[]{String.valueOf(record.id)});
        db.close();
        return ret;
    }

}
