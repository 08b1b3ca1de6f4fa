/*
 * Drives MainActivity's subject dialog and timetable grid under Robolectric, then checks both the
 * screen and the database. Every test calls start first, which builds the activity, resets
 * preferences, inserts a fresh timetable and switches to it. The activity and timetable id it sets
 * are shared by all helpers. Subjects come in either through the add dialog (fill, press, then "+"
 * cells found by their PositionState tag, then back) or straight into the database through insert,
 * after which an EventBus event makes the grid show them. Checks find stored subjects by name and
 * grid cells by exact text, in the resumed TimetableFragment's GridLayout.
 */
package info.selmevia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.colors.ColorChoices;
import de.greenrobot.event.EventBus;

/** Subjects added to slots, edited, rescheduled and deleted through SubjectAddDialog. */
@RunWith(RobolectricTestRunner.class)
public class SubjectDialogTest {
    private MainActivity activity;
    /**
     * Id of the timetable inserted by start; insert, subjects and stored only see subjects of this
     * timetable.
     */
    private int timetableId;

    @Test
    public void addedSubjectShowsAsOneCellOverAdjacentSlots() {
        // Usage mode 1 gives the subject wording; mode 0, as
        // taskModeAsksToDeleteTaskAndCancelKeepsIt shows, gives task wording.
        start(1);
        SubjectAddDialog dialog = openAddDialog();
        fill(dialog, "Maths", "Ms Lee", "R12");
        // Background colour: the fourth swatch of the picker.
        dialog.dialog.findViewById(R.id.btnPickBGColor).performClick();
        idle();
        // The colour picker is a platform DialogFragment, so it is looked up in the platform
        // fragment manager, not the support one.
        View swatches = ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("cal"))
                .getDialog().getWindow().getDecorView();
        // Child 3 of the first platform GridLayout is the fourth swatch, matching index 3 of
        // loadColorChoices checked below.
        find(swatches, android.widget.GridLayout.class).get(0).getChildAt(3).performClick();
        // Icon: the third one on the picker's "All" page.
        dialog.dialog.findViewById(R.id.btnIcon).performClick();
        idle();
        // The view is built straight from the adapter rather than taken from the grid's children,
        // so the click reaches whatever listener getView attached.
        iconGrid(2).getAdapter().getView(2, null, iconGrid(2)).performClick();
        idle();
        // After saving, the grid shows "+" cells; rows 1 and 2 of column 1 are tapped, and back
        // ends slot picking and stores the slots.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        plus(1, 1).performClick();
        plus(2, 1).performClick();
        activity.onBackPressed();
        idle();

        Subject maths = stored("Maths");
        assertEquals("Ms Lee", maths.instructor);
        assertEquals("R12", maths.defaultLocation);
        assertEquals(ColorChoices.loadColorChoices(activity)[3], (int) maths.colorNum);
        int icon = TimetableUtils.parseIconInfo(maths.infoXml).iconIndex;
        // The stored icon is the id at position 2 of secondGroupIds, not the position itself.
        assertEquals((int) IconIdLists.secondGroupIds.get(2), icon);
        assertEquals(2, slots("Maths").size());
        // A cell's text is the name, a newline, then the room.
        List<TextView> cells = cells("Maths\nR12");
        assertEquals(1, cells.size());
        // Rows 1 and 2 merge into one cell that starts at row 1 and spans 2 rows.
        assertEquals(GridLayout.spec(1, 2, GridLayout.FILL), rowSpec(cells.get(0)));
        assertEquals(1, subjects().size());
    }

    @Test
    public void editingSubjectSavesNewRoom() {
        start(1);
        addSubject("Maths", "Ms Lee", "R12", 1, 1);
        // Tapping a subject's cell reopens the dialog under the "subject" tag with its saved
        // values.
        cells("Maths\nR12").get(0).performClick();
        idle();
        SubjectAddDialog dialog = subjectDialog();
        assertEquals("Ms Lee", dialog.instructorInput.getText().toString());
        dialog.locationInput.setText("R14");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("R14", stored("Maths").defaultLocation);
        assertEquals(1, cells("Maths\nR14").size());
    }

    @Test
    public void scheduleButtonAddsSlotsToEditedSubject() {
        start(1);
        addSubject("Maths", "Ms Lee", "R12", 1, 1);
        cells("Maths\nR12").get(0).performClick();
        idle();
        // The neutral button goes back to slot picking for the subject being edited; the new slot
        // at row 1, column 2 is not adjacent in its column, so it makes a second cell.
        press(subjectDialog(), DialogInterface.BUTTON_NEUTRAL);
        plus(1, 2).performClick();
        activity.onBackPressed();
        idle();

        assertEquals(2, slots("Maths").size());
        assertEquals(2, cells("Maths\nR12").size());
    }

    @Test
    public void deleteAsksAndRemovesSubject() {
        start(1);
        // Maths takes rows 1 and 2 of column 1 and Art takes row 3, column 3, so deleting Art must
        // leave Maths untouched.
        addSubject("Maths", "Ms Lee", "R12", 1, 1, 2, 1);
        addSubject("Art", "", "", 3, 3);
        cells("Art").get(0).performClick();
        idle();
        press(subjectDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete subject", title(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(stored("Art"));
        assertNotNull(stored("Maths"));
        assertEquals(0, cells("Art").size());
    }

    @Test
    public void emptyNameShakesFieldAndSavesNothing() {
        start(1);
        SubjectAddDialog dialog = openAddDialog();
        // A name of only spaces is refused like an empty one.
        fill(dialog, "  ", "Ms Lee", "R12");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // One animation on the name field is the shake; the dialog stays open and nothing is
        // stored.
        assertEquals(1, shadowOf(dialog.subjectInput).getAnimations().size());
        assertTrue(dialog.dialog.isShowing());
        assertTrue(subjects().isEmpty());
    }

    @Test
    public void slotTapsToggleOnlyThisPagesCellsOfTheSubject() {
        start(1);
        // Week page, row, column: one slot on page B, one on page A.
        Subject maths = insert("Maths", 1, 1, 1, 0, 2, 1);
        // Posting this event puts the grid into slot picking for maths directly, without going
        // through the dialog.
        EventBus.getDefault().post(new MessageEvent("EVENT_EDIT_SUBJECT_SCHEDULE", maths));
        idle();
        // The first tap adds a slot at row 1, column 1 of the shown page (3 slots); the second tap
        // removes it again; tapping the Maths cell at row 2 removes that slot. The slot on the
        // other page is not on screen, so only it remains.
        plus(1, 1).performClick();
        assertEquals(3, slots("Maths").size());
        plus(1, 1).performClick();
        cells("Maths").get(0).performClick();

        List<ClassSlot> left = slots("Maths");
        assertEquals(1, left.size());
        assertEquals(1, left.get(0).day);
    }

    @Test
    public void adjacentSlotsOfOneWeekPageMergeIntoOneCell() {
        start(1);
        // The triples put rows 1 to 3 of column 1 and row 5 of column 2 on page 0, plus one slot
        // on page 1. Page 0 shows a cell spanning rows 1 to 3 and a single-row cell at row 5; the
        // page 1 slot does not appear.
        insert("Maths", 0, 1, 1, 0, 2, 1, 0, 3, 1, 0, 5, 2, 1, 6, 2);
        // Inserted subjects only reach the grid after this refresh event.
        EventBus.getDefault().post(new MessageEvent("EVENT_REFRESH_CURRENT_TIMETABLE_FRAGMENT", null));
        idle();

        List<GridLayout.Spec> rows = new ArrayList<>();
        for (TextView cell : cells("Maths")) {
            rows.add(rowSpec(cell));
        }
        assertEquals(Arrays.asList(GridLayout.spec(1, 3, GridLayout.FILL), GridLayout.spec(5, 1, GridLayout.FILL)),
                rows);
    }

    @Test
    public void subjectWithoutTextColourGetsWhiteTextOnItsDarkColour() {
        start(1);
        insert("Maths", 0, 1, 1);
        EventBus.getDefault().post(new MessageEvent("EVENT_REFRESH_CURRENT_TIMETABLE_FRAGMENT", null));
        idle();
        // With the blue background that insert gives, the cell text is expected to be white.
        assertEquals(Color.WHITE, cells("Maths").get(0).getCurrentTextColor());
    }

    @Test
    public void premiumIconPagesStayLockedWhileUnpaid() {
        start(1);
        SubjectAddDialog dialog = openAddDialog();
        dialog.dialog.findViewById(R.id.btnIcon).performClick();
        idle();
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("iconNum");
        View root = picker.getView();
        ((ViewPager) root.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.unlockLayout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnBuy).getVisibility());

        // A locked icon starts UpgradeActivity instead of choosing it, and the picker stays open.
        iconGrid(3).getAdapter().getView(0, null, iconGrid(3)).performClick();
        idle();
        assertEquals(UpgradeActivity.class.getName(), startedScreen());
        assertTrue(((IconPickerDialog) picker).getDialog().isShowing());
        root.findViewById(R.id.btnBuy).performClick();
        // startedScreen takes the next started intent off the queue, so this second check needs a
        // second start from the buy button.
        assertEquals(UpgradeActivity.class.getName(), startedScreen());
        // The tab index stays at the 1 set by start: visiting the locked page is not recorded.
        assertEquals(1, AppPreferences.lastVisitIconTabIndex);
        // -1 means no icon has been chosen in the dialog.
        assertEquals(-1, dialog.iconIndex);
    }

    @Test
    public void taskModeAsksToDeleteTaskAndCancelKeepsIt() {
        start(0);
        addSubject("Art", "", "", 3, 3);
        cells("Art").get(0).performClick();
        idle();
        press(subjectDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete task", title(confirm));
        // The negative button of the confirmation cancels; the subject stays and the grid shows no
        // "+" cells afterwards.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertNotNull(stored("Art"));
        assertTrue(plusCells().isEmpty());
    }

    @Test
    public void whiteBackgroundMenuItemMakesNewSubjectsWhite() {
        start(1);
        SubjectAddDialog dialog = openAddDialog();
        Menu menu = ((Toolbar) dialog.dialog.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_default_white_background, 0);
        assertTrue(menu.findItem(R.id.action_default_white_background).isChecked());
        // Closing this dialog without saving still keeps the white default for the next subject,
        // added below.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        addSubject("Art", "", "", 3, 3);

        assertEquals(Color.WHITE, (int) stored("Art").colorNum);
    }

    // --- helpers ---

    private void start(int usageMode) {
        // This static field outlives a test in the JVM, so it is reset before each activity is
        // built.
        TimetableFragment.addingSubject = false;
        // setup takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppPreferences prefs = AppPreferences.getInstance(activity);
        prefs.setUsageModeIndex(usageMode);
        prefs.setBuyFullIcon(false);
        prefs.setUseWhiteColor(false);
        prefs.setWhiteNow(false);
        prefs.setUseColorIcon(false);
        prefs.setLastVisitIconTabIndex(1);
        // The id comes back as a long and is narrowed to int for the database calls.
        timetableId = (int) AddTimetableDialogFragment.insertDefaultTimetable(activity, "Year 10");
        activity.switchTimetable(new TimetableDatabase(activity).getTimetable(timetableId));
        idle();
    }

    private static void idle() {
        // Runs everything queued on the main looper, so dialogs and fragment transactions posted
        // by clicks exist before the next step.
        ShadowLooper.idleMainLooper();
    }

    private SubjectAddDialog openAddDialog() {
        shadowOf(activity).clickMenuItem(R.id.action_add_subject);
        idle();
        return subjectDialog();
    }

    private SubjectAddDialog subjectDialog() {
        // Returns null when no fragment has the "subject" tag.
        return (SubjectAddDialog) activity.getSupportFragmentManager().findFragmentByTag("subject");
    }

    private static void fill(SubjectAddDialog dialog, String name, String teacher, String room) {
        dialog.subjectInput.setText(name);
        dialog.instructorInput.setText(teacher);
        dialog.locationInput.setText(room);
    }

    private static void press(SubjectAddDialog dialog, int button) {
        dialog.dialog.getButton(button).performClick();
        idle();
    }

    /** Adds a subject through the dialog and taps the "+" cells given as row, column pairs. */
    private void addSubject(String name, String teacher, String room, int... rowCol) {
        SubjectAddDialog dialog = openAddDialog();
        fill(dialog, name, teacher, room);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Reads row and column pairs; an odd count makes rowCol[i + 1] go out of bounds.
        for (int i = 0; i < rowCol.length; i += 2) {
            plus(rowCol[i], rowCol[i + 1]).performClick();
        }
        activity.onBackPressed();
        idle();
    }

    /** Stores a subject with slots given as week page, row, column triples. */
    private Subject insert(String name, int... pageRowCol) {
        List<ClassSlot> slots = new ArrayList<>();
        // Reads week page, row and column triples; a count that is not a multiple of 3 goes out of
        // bounds.
        for (int i = 0; i < pageRowCol.length; i += 3) {
            ClassSlot slot = new ClassSlot();
            slot.day = pageRowCol[i];
            // Row and column are stored as text in the slot.
            slot.rowText = String.valueOf(pageRowCol[i + 1]);
            slot.colText = String.valueOf(pageRowCol[i + 2]);
            slots.add(slot);
        }
        Subject subject = new Subject();
        subject.timetableIdfk = timetableId;
        subject.name = name;
        subject.defaultLocation = "";
        subject.xml = TimetableUtils.subjectsToXml(slots);
        subject.infoXml = TimetableUtils.infoToXml(-1, 0, -999999);
        subject.colorNum = Color.BLUE;
        // The new database id is written back so the returned object can be posted for schedule
        // editing.
        subject.idpk = (int) new TimetableDatabase(activity).insertSubject(subject);
        return subject;
    }

    private List<ClassSlot> slots(String name) {
        // Throws a NullPointerException if no subject has this name.
        return TimetableUtils.parseSubjects(stored(name).xml);
    }

    private List<Subject> subjects() {
        return new TimetableDatabase(activity).getSubjectsByTimetable(timetableId);
    }

    /**
     * Returns the first subject with exactly this name, or null if there is none.
     */
    private Subject stored(String name) {
        for (Subject subject : subjects()) {
            if (subject.name.equals(name)) {
                return subject;
            }
        }
        return null;
    }

    private View page() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The resumed check skips any TimetableFragment that exists but is not resumed, so
            // only the page in view is searched.
            if (fragment instanceof TimetableFragment && fragment.isResumed()) {
                return ((TimetableFragment) fragment).rootView.findViewById(R.id.gridlayout);
            }
        }
        throw new AssertionError("no page on screen");
    }

    private List<TextView> cells(String text) {
        List<TextView> found = new ArrayList<>();
        for (TextView view : find(page(), TextView.class)) {
            // The match is exact, so "Maths" does not match a cell that reads "Maths\nR12".
            if (text.equals(view.getText().toString())) {
                found.add(view);
            }
        }
        return found;
    }

    /** The cells of slot editing: "+" cells and tapped ones. */
    private List<TextView> plusCells() {
        List<TextView> found = new ArrayList<>();
        for (TextView view : find(page(), TextView.class)) {
            // Cells used for slot picking are recognised by the type of their tag, not by their
            // text.
            if (view.getTag() instanceof PositionState) {
                found.add(view);
            }
        }
        return found;
    }

    private TextView plus(int row, int col) {
        for (TextView view : plusCells()) {
            // Returns the first editing cell whose tag has this row and column.
            if (((PositionState) view.getTag()).row == row && ((PositionState) view.getTag()).column == col) {
                return view;
            }
        }
        throw new AssertionError("no cell " + row + "," + col);
    }

    /** The grid rows a cell covers: its text sits in a layout placed in the grid. */
    private static GridLayout.Spec rowSpec(TextView cell) {
        // The span is read from the parent's layout params, since the TextView sits inside a
        // layout placed in the grid.
        return ((GridLayout.LayoutParams) ((View) cell.getParent()).getLayoutParams()).rowSpec;
    }

    /** The icon grid on the picker page of the given icon type (2 = "All"). */
    private GridView iconGrid(int type) {
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("iconNum");
        for (Fragment page : picker.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("type") == type) {
                return find(page.getView(), GridView.class).get(0);
            }
        }
        throw new AssertionError("no icon page " + type);
    }

    private String startedScreen() {
        // The shadow removes the intent it returns, so each call sees the next start.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
