/*
 * Stores timetables and their subjects in an SQLite database through SQLiteOpenHelper, one table
 * per type. Each subject row points at its timetable through timetableIdfk, which holds the
 * timetable's idpk; the schema declares no foreign key, so the link is kept only by callers such
 * as deleteSubjectsByTimetable. Every public method opens the database, does one insert, update,
 * query or delete, and closes it before returning, so no connection stays open between calls. Rows
 * become Timetable and Subject objects by reading each column as a string and parsing the numeric
 * ones, and inserts and updates stamp dates with dateFormat.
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

public class TimetableDatabase extends SQLiteOpenHelper
{
	private String TAG = TimetableDatabase.class.getName();
	/**
	 * Formats to the second in the device's default time zone, as zero-padded year-month-day
	 * hour:minute:second text; these strings fill createDate and modifyDate.
	 */
	final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
    public TimetableDatabase(Context context)
    {
        // SQLiteOpenHelper calls onCreate when no database file exists yet and onUpgrade when the
        // stored version is lower than DATABASE_VERSION.
        super(context, TimetableDatabase.DATABASE_NAME, null, TimetableDatabase.DATABASE_VERSION);
    }

    /**
     * Raising this makes existing installs go through onUpgrade on their next open.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "timetable";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) 
    {
    	// AUTOINCREMENT keeps ids of deleted rows from being handed out again. The createDate
    	// default applies only to inserts that leave the column out; insertTimetable always
    	// supplies it.
    	sqLiteDatabase.execSQL("CREATE TABLE timetable ("
                + "idpk INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "rowNum INTEGER, "
                + "colNum INTEGER, "
                + "modeNum INTEGER, "
                + "rowLabelXml TEXT, "
                + "weekStartNum INTEGER, "
                + "weekEndNum INTEGER, "
                + "infoXml TEXT, "
                + "orderNum INTEGER, "
                + "tag TEXT, "
                + "createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
                + "modifyDate TIMESTAMP " 
                + ");");
    	
    	// timetableIdfk holds a timetable idpk but has no REFERENCES clause, so SQLite neither
    	// checks it nor removes subjects when their timetable row is deleted.
    	sqLiteDatabase.execSQL("CREATE TABLE subject ("
                + "idpk INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "instructor TEXT, "
                + "timetableIdfk INTEGER, "
                + "xml TEXT, "
                + "infoXml TEXT, "
                + "orderNum INTEGER, "
                + "tag TEXT, "
                + "createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
                + "modifyDate TIMESTAMP, "
                + "colorNum INTEGER, "
                + "defaultLocation TEXT " 
                + ");");
    	
    	Log.d(TAG, "Creating DB...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) 
    {
    	Log.d(TAG, "Upgrade DB from v" + oldVersion + " to v" + newVersion);
    }
    
    /**
     * Writes every Timetable field except idpk, which SQLite assigns. Returns the new row id, or
     * -1 if SQLiteDatabase.insert fails; the object's own idpk is left as it was, so callers must
     * use the returned value.
     */
    public long insertTimetable(Timetable timetable)
    {
    	Date date = new Date();
    	
    	SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues values = new ContentValues();
    	values.put("name", timetable.name);
    	values.put("rowNum", timetable.rowNum);
        values.put("colNum", timetable.colNum);
        values.put("modeNum", timetable.modeNum);
        values.put("rowLabelXml", timetable.rowLabelXml);
        values.put("weekStartNum", timetable.weekStartNum);
        values.put("weekEndNum", timetable.weekEndNum);
        values.put("infoXml", timetable.infoXml);
        values.put("orderNum", timetable.orderNum);
        values.put("tag", timetable.tag);
        // One Date serves both stamps, so a new row's createDate and modifyDate are identical.
        values.put("modifyDate", dateFormat.format(date)); 
        values.put("createDate", dateFormat.format(date)); 
             
        long new_rowid = db.insert("timetable", null, values);
        
        // Closing here means the next method call reopens the database through the helper.
        db.close();
        
        return new_rowid;
    }
    
    /**
     * Rewrites every column but idpk and createDate for the row whose idpk equals timetable.idpk,
     * and refreshes modifyDate. Returns the number of rows changed: 1 when that row exists and 0
     * when none has that id, as idpk is the primary key.
     */
    public int updateTimetable(Timetable timetable) 
    {
    	Date date = new Date();
    	
        SQLiteDatabase db = this.getWritableDatabase();
         
        ContentValues values = new ContentValues();
        values.put("name", timetable.name);
        values.put("rowNum", timetable.rowNum);
        values.put("colNum", timetable.colNum);
        values.put("modeNum", timetable.modeNum);
        values.put("rowLabelXml", timetable.rowLabelXml);
        values.put("weekStartNum", timetable.weekStartNum);
        values.put("weekEndNum", timetable.weekEndNum);
        values.put("infoXml", timetable.infoXml);
        values.put("orderNum", timetable.orderNum);
        values.put("tag", timetable.tag);
        values.put("modifyDate", dateFormat.format(date)); 
         
        // updating row
        int updated = db.update("timetable", values, "idpk=?",
                new String[] { String.valueOf(timetable.idpk) });
         
        db.close(); // Closing database connection
        
        return updated;
    }
     
    /**
     * Same as updateTimetable for the subject table; timetableIdfk is written as well, so this can
     * move a subject to another timetable.
     */
    public int updateSubject(Subject subject) 
    {
    	Date date = new Date();
    	   
        SQLiteDatabase db = this.getWritableDatabase();
         
        ContentValues values = new ContentValues();
        values.put("name", subject.name);
        values.put("instructor", subject.instructor);
        values.put("timetableIdfk", subject.timetableIdfk);
        values.put("xml", subject.xml);
        values.put("infoXml", subject.infoXml);
        values.put("orderNum", subject.orderNum);
        values.put("tag", subject.tag);
        values.put("modifyDate", dateFormat.format(date)); 
        values.put("colorNum", subject.colorNum);
        values.put("defaultLocation", subject.defaultLocation);
        
        int updated = db.update("subject", values, "idpk=?",
                new String[] { String.valueOf(subject.idpk) });
         
        db.close(); // Closing database connection
        
        return updated;
    }
     
    
    
    /**
     * Returns the row with the given idpk, built through the full Timetable constructor, or null
     * when no row matches. The cursor and the database are closed on every return path.
     */
    public Timetable getTimetable(int idpk) 
    {
    	Timetable timetable;
    	
        SQLiteDatabase db = this.getReadableDatabase();
         
        Cursor cursor = db.query("timetable", new String[] { "idpk", "name", "rowNum", "colNum", "modeNum", "rowLabelXml", "weekStartNum", "weekEndNum", "infoXml", "orderNum", "tag","createDate","modifyDate" }, "idpk=?",
                new String[] { String.valueOf(idpk) }, null, null, null, null);
        
        // A query with no match gives an empty cursor, which the moveToFirst check turns into a
        // null result.
        if (cursor != null) 
        {
            if (cursor.moveToFirst()) 
            {
            	int idxIdpk = cursor.getColumnIndex("idpk");
            	int idxName = cursor.getColumnIndex("name");
            	int idxRowNum = cursor.getColumnIndex("rowNum");
            	int idxColNum = cursor.getColumnIndex("colNum");
            	int idxModeNum = cursor.getColumnIndex("modeNum");
            	int idxRowLabelXml = cursor.getColumnIndex("rowLabelXml");
            	int idxWeekStartNum = cursor.getColumnIndex("weekStartNum");
            	int idxWeekEndNum = cursor.getColumnIndex("weekEndNum");
            	int idxInfoXml = cursor.getColumnIndex("infoXml");
            	int idxOrderNum = cursor.getColumnIndex("orderNum");
            	int idxTag = cursor.getColumnIndex("tag");
            	int idxCreateDate = cursor.getColumnIndex("createDate");
            	int idxModifyDate = cursor.getColumnIndex("modifyDate");
            	
            	// Numeric columns are read as text and parsed: a stored rowNum of 5 comes back as
            	// "5" and becomes 5L. A NULL in any of these columns gives null from getString and
            	// makes the parse throw NumberFormatException, so they must be filled on insert.
            	int _idpk = Integer.parseInt(cursor.getString(idxIdpk));
            	String _name = cursor.getString(idxName);
            	long _rowNum = Long.parseLong(cursor.getString(idxRowNum));
            	long _colNum = Long.parseLong(cursor.getString(idxColNum));
            	long _modeNum = Long.parseLong(cursor.getString(idxModeNum));
            	String _rowLabelXml = cursor.getString(idxRowLabelXml);
            	long _weekStartNum = Long.parseLong(cursor.getString(idxWeekStartNum));
            	long _weekEndNum = Long.parseLong(cursor.getString(idxWeekEndNum));
            	String _infoXml = cursor.getString(idxInfoXml);
            	long _orderNum = Long.parseLong(cursor.getString(idxOrderNum));
            	String _tag = cursor.getString(idxTag);
            	// Dates stay as the text dateFormat wrote, or the SQLite default text for rows
            	// that relied on CURRENT_TIMESTAMP.
            	String _createDate = cursor.getString(idxCreateDate);
            	String _modifyDate = cursor.getString(idxModifyDate);
            	
            	timetable = new Timetable(_idpk, _name, _rowNum, _colNum, _modeNum, _rowLabelXml, 
            			_weekStartNum, _weekEndNum, _infoXml, _orderNum, _tag, _createDate, _modifyDate);
            	
            	cursor.close();
            	db.close();
                return timetable;
            }
            else
            {
            	cursor.close();
            	db.close();
            	return null;
            }
        }
        
        db.close();
        return null;
    }
    
    /**
     * Same lookup as getTimetable against the subject table; returns null when no subject has that
     * idpk.
     */
    public Subject getSubject(int idpk)
    {
    	Subject subject;
    	
        SQLiteDatabase db = this.getReadableDatabase();
         
        Cursor cursor = db.query("subject", new String[] { "idpk", "name", "instructor", "timetableIdfk", "xml", "infoXml", "orderNum", "tag","createDate","modifyDate",
        		"colorNum", "defaultLocation" }, "idpk=?",
                new String[] { String.valueOf(idpk) }, null, null, null, null);
        
        if (cursor != null) 
        {
            if (cursor.moveToFirst()) 
            {
            	int idxIdpk = cursor.getColumnIndex("idpk");
            	int idxName = cursor.getColumnIndex("name");
            	int idxInstructor = cursor.getColumnIndex("instructor");
            	int idxTimetableIdfk = cursor.getColumnIndex("timetableIdfk");
            	int idxXml = cursor.getColumnIndex("xml");
            	int idxInfoXml = cursor.getColumnIndex("infoXml");
            	int idxOrderNum = cursor.getColumnIndex("orderNum");
            	int idxTag = cursor.getColumnIndex("tag");
            	int idxCreateDate = cursor.getColumnIndex("createDate");
            	int idxModifyDate = cursor.getColumnIndex("modifyDate");
            	
            	int idxColorNum = cursor.getColumnIndex("colorNum");
            	int idxDefaultLocation = cursor.getColumnIndex("defaultLocation");
            	
            	int _idpk = Integer.parseInt(cursor.getString(idxIdpk));
            	String _name = cursor.getString(idxName);
            	String _instructor = cursor.getString(idxInstructor);
            	long _timetableIdfk = Long.parseLong(cursor.getString(idxTimetableIdfk));
            	String _xml = cursor.getString(idxXml);
            	String _infoXml = cursor.getString(idxInfoXml);
            	long _orderNum = Long.parseLong(cursor.getString(idxOrderNum));
            	String _tag = cursor.getString(idxTag);
            	String _createDate = cursor.getString(idxCreateDate);
            	String _modifyDate = cursor.getString(idxModifyDate);
            	
            	// colorNum is parsed like the other numbers, so it must be non-NULL for the row to
            	// be read back.
            	long _colorNum = Long.parseLong(cursor.getString(idxColorNum));
            	String _defaultLocation = cursor.getString(idxDefaultLocation);
            	
            	subject = new Subject(_idpk, _name, _instructor, _timetableIdfk, _xml, 
            			_infoXml, _orderNum, _tag, _createDate, _modifyDate,
            			_colorNum, _defaultLocation
            			);
            	
            	cursor.close();
            	db.close();
                return subject;
            }
            else
            {
            	cursor.close();
            	db.close();
            	return null;
            }
        }
        
        db.close();
        return null;
    }
    
    
    /**
     * Reads every timetable row into a new list; without ORDER BY the order is not defined by the
     * SQL, so callers sort by orderNum if they need an order.
     */
    public List<Timetable> getAllTimetables()
    {
    	List<Timetable> list = new ArrayList<Timetable>();
     
        String selectQuery = "SELECT * FROM timetable";
        
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        // moveToFirst is false on an empty table, which skips the loop and returns an empty list
        // rather than null.
        if (cursor.moveToFirst()) 
        {
            do 
            {
            	int idxIdpk = cursor.getColumnIndex("idpk");
            	int idxName = cursor.getColumnIndex("name");
            	int idxRowNum = cursor.getColumnIndex("rowNum");
            	int idxColNum = cursor.getColumnIndex("colNum");
            	int idxModeNum = cursor.getColumnIndex("modeNum");
            	int idxRowLabelXml = cursor.getColumnIndex("rowLabelXml");
            	int idxWeekStartNum = cursor.getColumnIndex("weekStartNum");
            	int idxWeekEndNum = cursor.getColumnIndex("weekEndNum");
            	int idxInfoXml = cursor.getColumnIndex("infoXml");
            	int idxOrderNum = cursor.getColumnIndex("orderNum");
            	int idxTag = cursor.getColumnIndex("tag");
            	int idxCreateDate = cursor.getColumnIndex("createDate");
            	int idxModifyDate = cursor.getColumnIndex("modifyDate");
            	
            	int _idpk = Integer.parseInt(cursor.getString(idxIdpk));
            	String _name = cursor.getString(idxName);
            	long _rowNum = Long.parseLong(cursor.getString(idxRowNum));
            	long _colNum = Long.parseLong(cursor.getString(idxColNum));
            	long _modeNum = Long.parseLong(cursor.getString(idxModeNum));
            	String _rowLabelXml = cursor.getString(idxRowLabelXml);
            	long _weekStartNum = Long.parseLong(cursor.getString(idxWeekStartNum));
            	long _weekEndNum = Long.parseLong(cursor.getString(idxWeekEndNum));
            	String _infoXml = cursor.getString(idxInfoXml);
            	long _orderNum = Long.parseLong(cursor.getString(idxOrderNum));
            	String _tag = cursor.getString(idxTag);
            	String _createDate = cursor.getString(idxCreateDate);
            	String _modifyDate = cursor.getString(idxModifyDate);
            	
            	// Built with the no-argument constructor and filled field by field, unlike
            	// getTimetable; both give an object with the same values for a row.
            	Timetable timetable = new Timetable();
            	timetable.idpk = _idpk;
            	timetable.name = _name;
            	timetable.rowNum = _rowNum;
            	timetable.colNum = _colNum;
            	timetable.modeNum = _modeNum;
            	timetable.rowLabelXml = _rowLabelXml;
            	timetable.weekStartNum = _weekStartNum;
            	timetable.weekEndNum = _weekEndNum;
            	timetable.infoXml = _infoXml;
            	timetable.orderNum = _orderNum;
            	timetable.tag = _tag;
            	timetable.createDate = _createDate;
            	timetable.modifyDate = _modifyDate;
            	
               // Adding timetable to list
                list.add(timetable);
            } while (cursor.moveToNext());
        }
         
        cursor.close();
        db.close();
       
        return list;
    }
    
    
    
    /**
     * Collects the subjects whose timetableIdfk equals the argument, in no defined order; an id
     * with no subjects gives an empty list.
     */
    public List<Subject> getSubjectsByTimetable(int timetableIdfk) 
    {
    	List<Subject> list = new ArrayList<Subject>();
    	
    	String[] cols = new String[]{"idpk", "name", "instructor", "timetableIdfk", 
    			"xml", "infoXml", "orderNum", "tag","createDate","modifyDate",
        		"colorNum", "defaultLocation" }; 
    	
    	SQLiteDatabase db = this.getReadableDatabase();
         
        Cursor cursor = db.query("subject", cols, "timetableIdfk=?",
                new String[] { String.valueOf(timetableIdfk) }, null, null, null, null);
        
        if (cursor.moveToFirst()) 
        {
            do 
            {
            	int idxIdpk = cursor.getColumnIndex("idpk");
            	int idxName = cursor.getColumnIndex("name");
            	int idxInstructor = cursor.getColumnIndex("instructor");
            	int idxTimetableIdfk = cursor.getColumnIndex("timetableIdfk");
            	int idxXml = cursor.getColumnIndex("xml");
            	int idxInfoXml = cursor.getColumnIndex("infoXml");
            	int idxOrderNum = cursor.getColumnIndex("orderNum");
            	int idxTag = cursor.getColumnIndex("tag");
            	int idxCreateDate = cursor.getColumnIndex("createDate");
            	int idxModifyDate = cursor.getColumnIndex("modifyDate");
            	int idxColorNum =  cursor.getColumnIndex("colorNum");
            	int idxDefaultLocation = cursor.getColumnIndex("defaultLocation");
            	
            	int _idpk = Integer.parseInt(cursor.getString(idxIdpk));
            	String _name = cursor.getString(idxName);
            	String _instructor = cursor.getString(idxInstructor);
            	long _timetableIdfk = Long.parseLong(cursor.getString(idxTimetableIdfk));
            	String _xml = cursor.getString(idxXml);
            	String _infoXml = cursor.getString(idxInfoXml);
            	long _orderNum = Long.parseLong(cursor.getString(idxOrderNum));
            	String _tag = cursor.getString(idxTag);
            	String _createDate = cursor.getString(idxCreateDate);
            	String _modifyDate = cursor.getString(idxModifyDate);
            	long _colorNum = Long.parseLong(cursor.getString(idxColorNum));
            	String _defaultLocation = cursor.getString(idxDefaultLocation);
            	
            	Subject subject = new Subject();
            	subject.idpk = _idpk;
            	subject.name = _name;
            	subject.instructor = _instructor;
            	subject.timetableIdfk = _timetableIdfk;
            	subject.xml = _xml;
            	subject.infoXml = _infoXml;
            	subject.orderNum = _orderNum;
            	subject.tag = _tag;
            	subject.createDate = _createDate;
            	subject.modifyDate = _modifyDate;
            	subject.colorNum = _colorNum;
            	subject.defaultLocation = _defaultLocation;
            	
               // Adding subject to list
                list.add(subject);
            } while (cursor.moveToNext());
        }
         
        cursor.close();
        db.close(); // Closing database connection
  
        return list;
    }
    
    /**
     * Inserts a subject, leaving idpk to SQLite and stamping createDate and modifyDate with the
     * same moment. Returns the new row id, or -1 on failure. Nothing here checks that
     * timetableIdfk names an existing timetable.
     */
    public long insertSubject(Subject subject)
    {
    	Date date = new Date();
    	
    	SQLiteDatabase db = this.getWritableDatabase();
        
    	ContentValues values = new ContentValues();
    	values.put("name", subject.name);
    	values.put("instructor", subject.instructor);
        values.put("timetableIdfk", subject.timetableIdfk);
        values.put("xml", subject.xml);
        values.put("infoXml", subject.infoXml);
        values.put("orderNum", subject.orderNum);
        values.put("tag", subject.tag);
        values.put("modifyDate", dateFormat.format(date)); 
        
        values.put("colorNum", subject.colorNum);
        values.put("defaultLocation", subject.defaultLocation);
        values.put("createDate", dateFormat.format(date)); 
             
        long new_rowid = db.insert("subject", null, values);
        
        db.close();
        
        return new_rowid;
    }
    
    /**
     * Removes only the timetable row matched by idpk; its subjects stay until
     * deleteSubjectsByTimetable is called with the same id.
     */
    public void deleteTimetable(Timetable timetable) 
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("timetable", "idpk=?",
                new String[] { String.valueOf(timetable.idpk) });
        
        db.close();
    }
    
    /**
     * Only subject.idpk is used to pick the row; an id with no row deletes nothing.
     */
    public void deleteSubject(Subject subject) 
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("subject", "idpk=?",
                new String[] { String.valueOf(subject.idpk) });
        
        db.close();
    }
    
    /**
     * Removes every subject tied to the given timetable id, which goes with deleteTimetable when a
     * whole timetable is removed; with no constraint between the tables, SQLite accepts the two
     * calls in either order.
     */
    public void deleteSubjectsByTimetable(int timetableIdfk) 
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("subject", "timetableIdfk=?",
                new String[] { String.valueOf(timetableIdfk) });
        
        db.close();
    }
}
