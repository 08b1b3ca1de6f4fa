/*
 * Exercises TimetableDatabase and WidgetDbHelper under Robolectric, with the test application as
 * context. Timetables and subjects are inserted, read back, edited, listed and deleted through the
 * database class, and the counts show which rows each query or delete reaches. A widget row is
 * written with raw SQL, and the helper then has to find it, update it and list it by timetable.
 */
package info.selmevia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimetableDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a subject that differs only by name and owning timetable, with colour 0xff0000 and
     * location "R12". The first argument is 0, and the test goes on to use the id that
     * insertSubject returns.
     */
    private Subject subject(String name, long timetableId) {
        return new Subject(0, name, "Ms Lee", timetableId, "<slots/>", null, 0, null, null, null, 0xff0000, "R12");
    }

    @Test
    public void timetableAndSubjectsRoundTrip() {
        TimetableDatabase db = new TimetableDatabase(context);
        Timetable t = new Timetable(0, "Year 10", 10, 5, 2, "<sessions/>", 1, 5, null, 0, null, null, null);
        // The returned row id is narrowed to int for the lookups below. A positive value shows
        // that a row was stored.
        int id = (int) db.insertTimetable(t);
        assertTrue(id > 0);

        Timetable read = db.getTimetable(id);
        assertEquals("Year 10", read.name);
        assertEquals(10, read.rowNum);
        assertEquals(5, read.colNum);
        assertEquals(2, read.modeNum);
        // A freshly inserted timetable reads back with matching create and modify dates.
        assertEquals(read.createDate, read.modifyDate);

        read.name = "Year 11";
        read.rowNum = 8;
        // updateTimetable returns the number of changed rows, so 1 means only this timetable was
        // touched.
        assertEquals(1, db.updateTimetable(read));
        assertEquals("Year 11", db.getTimetable(id).name);
        // get(0) is this timetable because it is the only one stored in this test.
        assertEquals(8, db.getAllTimetables().get(0).rowNum);

        int maths = (int) db.insertSubject(subject("Maths", id));
        db.insertSubject(subject("Art", id));
        // "Other" belongs to id + 1, a timetable that is never inserted. It checks that subject
        // queries filter on the timetable id alone.
        db.insertSubject(subject("Other", id + 1));
        Subject s = db.getSubject(maths);
        assertEquals("R12", s.defaultLocation);
        assertEquals(0xff0000, s.colorNum);
        s.defaultLocation = "R14";
        db.updateSubject(s);
        assertEquals("R14", db.getSubject(maths).defaultLocation);
        // Maths and Art match; "Other" is left out.
        assertEquals(2, db.getSubjectsByTimetable(id).size());

        db.deleteSubject(s);
        assertNull(db.getSubject(maths));
        // Only Art is left under id after Maths was deleted. The bulk delete must remove it while
        // the id + 1 subject survives.
        db.deleteSubjectsByTimetable(id);
        assertEquals(0, db.getSubjectsByTimetable(id).size());
        assertEquals(1, db.getSubjectsByTimetable(id + 1).size());

        db.deleteTimetable(read);
        assertNull(db.getTimetable(id));
        assertEquals(0, db.getAllTimetables().size());
    }

    @Test
    public void widgetRowFoundByWidgetId() {
        WidgetDbHelper helper = new WidgetDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues();
        // Every other widget column gets 3, so the row belongs to timetable 3. Writing through
        // SQLiteDatabase directly checks that the helper reads the table's own column layout.
        for (String column : new String[]{"timetableIdfk", "fontSizeNum", "colorNum", "themeIndexNum", "alphaNum", "calendarIndexNum"}) {
            row.put(column, 3L);
        }
        row.put("widgetIdNum", 42L);
        db.insert("widget", null, row);
        db.close();

        // Widget id 7 has no row, so the lookup returns null rather than some other row.
        assertNull(helper.getWidgetByWidgetId(7));
        TimeLabelRecord widget = helper.getWidgetByWidgetId(42);
        assertEquals(3, widget.timetableId);
        widget.fontSize = 14;
        // One changed row is reported. Reading by timetable 3 then shows the new font size with
        // the widget id unchanged.
        assertEquals(1, helper.updateWidget(widget));
        List<TimeLabelRecord> byTimetable = helper.getWidgetsByTimetable(3);
        assertEquals(1, byTimetable.size());
        assertEquals(14, byTimetable.get(0).fontSize);
        assertEquals(42, byTimetable.get(0).widgetId);
    }
}
