/*
 * Round-trips TimetableUtils' XML for class slots, session times and icon info, and checks what
 * parsing gives for malformed or partial input. It also pins how TimetableFragment.isToday maps
 * the calendar weekday onto a grid column under each week-start preference. The static
 * AppPreferences.weekStart is set inside the test and put back at the end.
 */
package info.selmevia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The XML the pages are stored in, and the weekday rules the grid is drawn by. */
public class TimetableXmlTest {

    @Test
    public void slotsRoundTripAndABadRowIsSkipped() {
        // One slot at row "1", column "1", day 1, with a note. Each field must survive serialising
        // and parsing.
        ClassSlot monday = new ClassSlot();
        monday.rowText = "1";
        monday.colText = "1";
        monday.day = 1;
        monday.note = "Lab";
        List<ClassSlot> slots = new ArrayList<>();
        slots.add(monday);
        String xml = TimetableUtils.subjectsToXml(slots);

        ClassSlot read = TimetableUtils.parseSubjects(xml).get(0);
        assertEquals("1", read.rowText);
        assertEquals("1", read.colText);
        assertEquals(1, read.day);
        assertEquals("Lab", read.note);

        // Adds a second Row whose calendarIndex "x" is not a number. parseSubjects drops that row
        // and keeps the good one. Text that is not XML at all gives an empty list instead of an
        // exception.
        String broken = xml.replace("</Subject>", "<Row><positionRow>2</positionRow><calendarIndex>x</calendarIndex></Row></Subject>");
        assertEquals(1, TimetableUtils.parseSubjects(broken).size());
        assertEquals(0, TimetableUtils.parseSubjects("not xml").size());
    }

    @Test
    public void sessionsRoundTripAndUnsetTimesStayUnset() {
        ArrayList<TimeLabelEntry> sessions = new ArrayList<>();
        // Only the first session has a time (8:30); the other two start at -1.
        // applyDefaultSessionTime runs before each entry is added, so it sees only the entries
        // before it, and the third ends up at 10:20.
        for (int i = 0; i != 3; i++) {
            TimeLabelEntry entry = new TimeLabelEntry();
            entry.id = i;
            entry.hour = i == 0 ? 8 : -1;
            entry.minute = i == 0 ? 30 : -1;
            TimeLabelActivity.applyDefaultSessionTime(i, entry, sessions);
            sessions.add(entry);
        }
        List<TimeLabelEntry> read = TimetableUtils.parseSessions(TimetableUtils.sessionsToXml(sessions));
        assertEquals(3, read.size());
        assertEquals(10, read.get(2).hour);
        assertEquals(20, read.get(2).minute);
        assertEquals(2, read.get(2).id);

        // An entry left untouched still parses back with hour -1, so an unset time is not turned
        // into a real one.
        TimeLabelEntry unset = new TimeLabelEntry();
        sessions.clear();
        sessions.add(unset);
        assertEquals(-1, TimetableUtils.parseSessions(TimetableUtils.sessionsToXml(sessions)).get(0).hour);
    }

    @Test
    public void iconInfoRoundTripAndDefaults() {
        // Icon index and colour come back as given. The middle argument, 0, is not checked here.
        IconColor read = TimetableUtils.parseIconInfo(TimetableUtils.infoToXml(42, 0, 0xff112233));
        assertEquals(42, read.iconIndex);
        assertEquals(0xff112233, read.color);

        // A non-numeric iconId and rows with no iconId both give iconIndex -1. A row with only an
        // iconId leaves colour at -999999.
        IconColor none = TimetableUtils.parseIconInfo("<Info><Row><iconId>x</iconId></Row></Info>");
        assertEquals(-1, none.iconIndex);
        assertEquals(-1, TimetableUtils.parseIconInfo("<Info><Row/><Row/></Info>").iconIndex);
        assertEquals(-999999, TimetableUtils.parseIconInfo("<Info><Row><iconId>3</iconId></Row></Info>").color);
    }

    @Test
    public void todayFollowsTheWeekStartAndOnlyWeekdayModes() {
        // DAY_OF_WEEK runs 1 = Sunday to 7 = Saturday.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        AppPreferences.weekStart = "mon";
        // For a Monday start the column shifts so Monday is 1. Monday (2) gives (2+5)%7+1 = 1, and
        // Sunday (1) gives 7.
        assertTrue(TimetableFragment.isToday((today + 5) % 7 + 1, 2));
        AppPreferences.weekStart = "sun";
        assertTrue(TimetableFragment.isToday(today, 1));
        AppPreferences.weekStart = "sat";
        // For a Saturday start, Saturday (7) gives 7%7+1 = 1. Mode 4 marks that column as today,
        // but mode 6 does not.
        assertTrue(TimetableFragment.isToday(today % 7 + 1, 4));
        assertFalse(TimetableFragment.isToday(today % 7 + 1, 6));
        // weekStart is static and outlives the test, so it is put back to "mon".
        AppPreferences.weekStart = "mon";
    }
}
