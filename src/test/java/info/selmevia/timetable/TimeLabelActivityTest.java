/*
 * Tests the session label screen (TimeLabelActivity) and the break screen (BreakActivity), both
 * opened over MainActivity. setUp builds MainActivity afresh for each test, and addYear10 adds a
 * timetable through the menu dialog, which becomes current. followStarted builds the screen from
 * the intent main started and stops main. leave undoes this: it destroys the screen, hands main
 * RESULT_OK and resumes it, so main redraws from what was stored. choose, pickTime and fillBreak
 * work the list dialogs, time pickers and the break dialog. Two tests call static parsing and
 * default-time code directly, without any screen.
 */
package info.selmevia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TimeLabelActivityTest {
    /**
     * A controller rather than the activity, so tests can pause, stop, restart and resume main.
     */
    ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    /** Adds "Year 10" from the menu as a new user does; it becomes the current timetable. */
    Timetable addYear10() {
        shadowOf(main.get()).clickMenuItem(R.id.action_add_timetable);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtName)).setText("Year 10");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Reads back whichever timetable is current now, which the dialog's OK has switched to the
        // new one.
        return MainActivity.findCurrentTimetable(main.get());
    }

    static View findText(View view, String text) {
        // Returns the first match in depth-first order, or null if no TextView has exactly this
        // text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i != ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Follows the activity that main started last, as the system would. */
    ActivityController<TimeLabelActivity> followStarted() {
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(TimeLabelActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<TimeLabelActivity> screen = Robolectric.buildActivity(TimeLabelActivity.class, started).setup();
        // Main is paused and stopped as it would be when the new screen covers it; leave restarts
        // it.
        main.pause().stop();
        return screen;
    }

    /** Taps a setting's value, checks the item with the given label, presses OK. */
    static void choose(TimeLabelActivity screen, int viewId, String label) {
        screen.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i != list.getCount(); i++) {
            // Every item whose text equals label is checked; with no match, the checked item stays
            // as it was.
            if (label.equals(list.getItemAtPosition(i))) {
                list.setItemChecked(i, true);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Leaves the session screen as back does: its result reaches main, which comes back. */
    void leave(ActivityController<TimeLabelActivity> screen) {
        screen.get().finish();
        screen.pause().stop().destroy();
        // The result is sent for the screen's own intent, then main is restarted and resumed,
        // where it rebuilds its grid.
        shadowOf(main.get()).receiveResult(screen.getIntent(), Activity.RESULT_OK, null);
        main.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    GridLayout grid() {
        return main.get().findViewById(R.id.gridlayout);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses OK on the time picker that is showing after moving it to the given time. */
    static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is moved to the given time before OK, so the OK handler receives hour and
        // minute.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sessionLabelOpensScreenAndNewRowAndDayCountsShowInGrid() {
        addYear10();
        // The label "1" is the first session's row label, and tapping it opens TimeLabelActivity.
        findText(grid(), "1").performClick();
        ActivityController<TimeLabelActivity> screen = followStarted();
        choose(screen.get(), R.id.tvNumRow, "8");
        choose(screen.get(), R.id.tvNumCol, "6");
        assertEquals("8", text(screen.get(), R.id.tvNumRow));
        assertEquals("6", text(screen.get(), R.id.tvNumCol));
        leave(screen);
        // One extra row and column hold the labels: 8 sessions give 9 rows, and 6 days give 7
        // columns.
        assertEquals(9, grid().getRowCount());
        assertEquals(7, grid().getColumnCount());
        assertNotNull(findText(grid(), "8"));
        // Only labels 1 to 8 remain, so "9" must be gone.
        assertNull(findText(grid(), "9"));
    }

    @Test
    public void drawerSettingsItemChangesTheModeToWeekly() {
        Timetable year10 = addYear10();
        new TimetableMenuItemListener(main.get(), year10).onMenuItemClick(new RoboMenuItem(R.id.action_current_timetable_config));
        ActivityController<TimeLabelActivity> screen = followStarted();
        assertEquals("Year 10", screen.get().getTitle().toString());
        // A timetable made by addYear10 starts in the two-week A/B mode.
        assertEquals("2 weeks (A/B)", text(screen.get(), R.id.tvMode));
        // A 6-day cycle also sets the last day; weekly keeps the stored one.
        choose(screen.get(), R.id.tvMode, "6-day cycle");
        // Choosing the 6-day cycle first stores a last day of 6; switching to weekly keeps that 6
        // and sets mode 1.
        choose(screen.get(), R.id.tvMode, "1 week");
        assertEquals("1 week", text(screen.get(), R.id.tvMode));
        Timetable stored = MainActivity.findCurrentTimetable(main.get());
        assertEquals(1, stored.modeNum);
        assertEquals(6, stored.weekEndNum);
        leave(screen);
        ViewPager pager = main.get().findViewById(R.id.pager);
        // A weekly timetable has one page and hides the tabs.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, main.get().findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void sessionTimeSetWithThePickerIsSavedOnPauseAndShownInGrid() {
        addYear10();
        findText(grid(), "3").performClick();
        ActivityController<TimeLabelActivity> screen = followStarted();
        ListView list = screen.get().findViewById(R.id.lvMain);
        // Item 2 is the third session; clicking it opens the time picker.
        shadowOf(list).performItemClick(2);
        pickTime(10, 15);
        assertNotNull(findText(list, "10:15"));
        leave(screen);
        // Entry 2 of the stored session list is that third session.
        TimeLabelEntry third = TimetableUtils.parseSessions(MainActivity.findCurrentTimetable(main.get()).rowLabelXml).get(2);
        assertEquals(10, third.hour);
        assertEquals(15, third.minute);
        assertNotNull(findText(grid(), "10:15"));
    }

    @Test
    public void unsetSessionProposes55MinutesAfterThePreviousOneElseHalfPastEight() {
        addYear10();
        findText(grid(), "1").performClick();
        ActivityController<TimeLabelActivity> screen = followStarted();
        // 12 rows over 10 stored sessions: sessions 11 and 12 have no time yet.
        choose(screen.get(), R.id.tvNumRow, "12");
        ListView list = screen.get().findViewById(R.id.lvMain);
        // Item 10 is session 11. The proposal of 17:40 is 55 minutes after session 10's 16:45.
        shadowOf(list).performItemClick(10);
        // The proposed time is read from the picker's saved state under the "hour" and "minute"
        // keys.
        Bundle proposed = ShadowDialog.getLatestDialog().onSaveInstanceState();
        assertEquals(17, proposed.getInt("hour"));
        assertEquals(40, proposed.getInt("minute"));
        // Dismissing without OK leaves session 11 unset, so session 12 has no previous time and
        // gets 8:30.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(list).performItemClick(11);
        proposed = ShadowDialog.getLatestDialog().onSaveInstanceState();
        assertEquals(8, proposed.getInt("hour"));
        assertEquals(30, proposed.getInt("minute"));
    }

    /** Opens the session screen of the timetable with the given id, as the drawer's settings item does. */
    ActivityController<TimeLabelActivity> openById(int timetableId) {
        Intent intent = new Intent(main.get(), TimeLabelActivity.class).putExtra("timetableId", timetableId);
        return Robolectric.buildActivity(TimeLabelActivity.class, intent).setup();
    }

    @Test
    public void sessionListOfANonCurrentTimetableShowsAllItsRows() {
        addYear10();
        ActivityController<TimeLabelActivity> screen = openById(1);
        choose(screen.get(), R.id.tvNumRow, "12");
        // The list follows the newly chosen row count: 12 entries.
        assertEquals(12, screen.get().adapter.getCount());
    }

    @Test
    public void modeTapOnATimetableThatIsGoneOpensNoDialog() {
        ActivityController<TimeLabelActivity> screen = openById(99);
        // The latest dialog is remembered, so an unchanged value afterwards shows that no dialog
        // opened.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.get().findViewById(R.id.tvMode).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void defaultSessionTimeWrapsPastMidnightAndNeedsASetPrevious() {
        ArrayList<TimeLabelEntry> sessions = new ArrayList<>();
        sessions.add(new TimeLabelEntry());
        TimeLabelEntry next = new TimeLabelEntry();
        // The previous entry is untouched, so no time is proposed and next.hour is expected to be
        // -1.
        TimeLabelActivity.applyDefaultSessionTime(1, next, sessions);
        assertEquals(-1, next.hour);
        sessions.get(0).hour = 23;
        sessions.get(0).minute = 30;
        // 23:30 plus 55 minutes is 24:25, which wraps to 0:25.
        TimeLabelActivity.applyDefaultSessionTime(1, next, sessions);
        assertEquals(0, next.hour);
        assertEquals(25, next.minute);
    }

    /** Opens the break screen of a timetable by its intent; it shows the add dialog. */
    static BreakActivity openBreaks(Activity from, int timetableId) {
        Intent intent = new Intent(from, BreakActivity.class).putExtra("timetableId", timetableId);
        BreakActivity screen = Robolectric.buildActivity(BreakActivity.class, intent).setup().get();
        // Setting up the screen shows the add dialog; idling lets it appear.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static AlertDialog fillBreak(String title, int hour, int minute, int sessionIndex) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtTitle)).setText(title);
        // Tapping the time field opens a time picker, which pickTime answers.
        dialog.findViewById(R.id.txtTime).performClick();
        pickTime(hour, minute);
        ((Spinner) dialog.findViewById(R.id.spinnerSessionIndex)).setSelection(sessionIndex);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    ArrayList<BreakSlot> storedBreaks() {
        return TimetableUtils.parseBreaks(MainActivity.findCurrentTimetable(main.get()).infoXml);
    }

    @Test
    public void breakIsStoredWithTheTimetableAndASecondOneBeforeTheSameSessionIsRefused() {
        Timetable year10 = addYear10();
        BreakActivity screen = openBreaks(main.get(), year10.idpk);
        // On success the dialog closes and the break is saved with the timetable's info XML.
        assertFalse(fillBreak("Lunch", 12, 0, 4).isShowing());
        ArrayList<BreakSlot> stored = storedBreaks();
        assertEquals(1, stored.size());
        assertEquals("Lunch", stored.get(0).title);
        assertEquals(12, stored.get(0).startHour);
        assertEquals(0, stored.get(0).startMinute);
        assertEquals(4, stored.get(0).sessionIndex);
        // A row reads: title, two spaces, time, two spaces, then the session.
        assertNotNull(findText(screen.getWindow().getDecorView(), "Lunch  12:00  Before session 5"));

        openBreaks(main.get(), year10.idpk);
        // A second break before the same session is refused: the dialog stays open, a toast
        // explains, and still only one break is stored.
        assertTrue(fillBreak("Assembly", 12, 30, 4).isShowing());
        assertEquals(main.get().getString(R.string.please_use_other_session), ShadowToast.getTextOfLatestToast());
        assertEquals(1, storedBreaks().size());
    }

    @Test
    public void emptyBreakTitleThenEmptyTimeShakesThatFieldAndKeepsTheDialog() {
        openBreaks(main.get(), 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With both fields empty, only the title shakes: the title is checked before the time.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(dialog.findViewById(R.id.txtTitle).getAnimation());
        assertNull(dialog.findViewById(R.id.txtTime).getAnimation());
        ((EditText) dialog.findViewById(R.id.txtTitle)).setText("Lunch");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the title is filled in, an empty time is the next field to shake.
        assertNotNull(dialog.findViewById(R.id.txtTime).getAnimation());
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertEquals(0, storedBreaks().size());
    }

    @Test
    public void breaksXmlRoundTripsAndSkipsAMalformedRow() {
        BreakSlot lunch = new BreakSlot();
        lunch.title = "Lunch & rest";
        lunch.startHour = 12;
        lunch.startMinute = 5;
        lunch.sessionIndex = 4;
        ArrayList<BreakSlot> breaks = new ArrayList<>();
        breaks.add(lunch);
        String xml = TimetableUtils.breaksToXml(breaks);
        String bad = "<Row><title>Bad</title><startHour>x</startHour></Row>";
        // The bad row goes in front of the good one; its non-numeric startHour drops it while the
        // next row is still read, and "&" comes through the round trip.
        ArrayList<BreakSlot> read = TimetableUtils.parseBreaks(xml.replace("<Row>", bad + "<Row>"));
        assertEquals(1, read.size());
        assertEquals("Lunch & rest", read.get(0).title);
        assertEquals(12, read.get(0).startHour);
        assertEquals(5, read.get(0).startMinute);
        assertEquals(4, read.get(0).sessionIndex);
        // An empty string parses to an empty list.
        assertEquals(0, TimetableUtils.parseBreaks("").size());
    }
}
