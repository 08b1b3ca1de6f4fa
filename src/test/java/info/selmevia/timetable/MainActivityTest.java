/*
 * Drives the main screen's timetable management and the grid it draws. It covers the first-launch
 * timetable, adding through the add dialog, and switching, renaming and deleting through the
 * drawer menu listener or the options menu. Each test starts from a freshly set-up MainActivity,
 * invokes menus with RoboMenuItem and idles the main looper. It then reads the static current
 * timetable, the drawer adapter's names and the pager's views. The tests expect drawer names in
 * creation order.
 */
package info.selmevia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles so work posted during start-up has run before each test.
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog openTimetableDialog(int menuId) {
        activity.onOptionsItemSelected(new RoboMenuItem(menuId));
        ShadowLooper.idleMainLooper();
        // The add dialog is hosted by a DialogFragment tagged addTimetable, and its dialog is an
        // AndroidX AlertDialog.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("addTimetable");
        return (AlertDialog) fragment.getDialog();
    }

    private void addTimetable(String name) {
        AlertDialog dialog = openTimetableDialog(R.id.action_add_timetable);
        ((EditText) dialog.findViewById(R.id.txtName)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void clickDrawerItem(int index, int itemId) {
        ListView drawer = activity.findViewById(R.id.drawer_list);
        // Builds the menu listener for the timetable at index and calls it with a menu item,
        // instead of opening the row's menu.
        new TimetableMenuItemListener(activity, activity.timetables.get(index))
                .onMenuItemClick(new RoboMenuItem(itemId));
        ShadowLooper.idleMainLooper();
        assertNotNull(drawer);
    }

    /**
     * Reads the drawer adapter's items as strings, in adapter order.
     */
    private List<String> drawerNames() {
        ListView drawer = activity.findViewById(R.id.drawer_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i != drawer.getAdapter().getCount(); i++) {
            names.add((String) drawer.getAdapter().getItem(i));
        }
        return names;
    }

    @Test
    public void firstLaunchCreatesTimetable() {
        Timetable current = MainActivity.findCurrentTimetable(activity);
        // The first launch creates one timetable, with key 1 and the name Timetable.
        assertEquals(1, current.idpk);
        assertEquals(List.of("Timetable"), drawerNames());
    }

    @Test
    public void pageAttachedAgainDrawsItsTableInItsNewView() {
        FragmentManager manager = activity.getSupportFragmentManager();
        TimetableFragment page = (TimetableFragment) manager.getFragments().get(0);
        // commitNow applies each step at once; detaching destroys the page's view and attaching
        // creates a new one, in which the grid must be drawn again.
        manager.beginTransaction().detach(page).commitNow();
        manager.beginTransaction().attach(page).commitNow();
        GridLayout grid = page.rootView.findViewById(R.id.gridlayout);
        assertTrue(grid.getChildCount() > 0);
    }

    @Test
    public void addedTimetableShowsItsGrid() {
        addTimetable("Year 10");

        Timetable current = MainActivity.currentTimetable;
        assertEquals("Year 10", current.name);
        assertEquals("Year 10", activity.getTitle().toString());
        // A new timetable gets 10 rows and 5 columns.
        assertEquals(10, current.rowNum);
        assertEquals(5, current.colNum);
        ArrayList<TimeLabelEntry> sessions = TimetableUtils.parseSessions(current.rowLabelXml);
        // rowLabelXml holds one start time per row: 8:30, then 9:25 (55 minutes later), and 16:45
        // for the tenth.
        assertEquals(10, sessions.size());
        assertEquals(8, sessions.get(0).hour);
        assertEquals(30, sessions.get(0).minute);
        assertEquals(9, sessions.get(1).hour);
        assertEquals(25, sessions.get(1).minute);
        assertEquals(16, sessions.get(9).hour);
        assertEquals(45, sessions.get(9).minute);

        ViewPager pager = activity.findViewById(R.id.pager);
        // Two pages, one per timetable.
        assertEquals(2, pager.getAdapter().getCount());

        // The header row: the corner label "A", then Mon..Fri; today's column is bold on the today colour.
        LinearLayout header = pager.findViewById(R.id.dynamicHeaderLayout);
        assertEquals(6, header.getChildCount());
        assertEquals("A", ((TextView) header.getChildAt(0)).getText().toString());
        // Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to a column with Monday as 0: Monday 2 gives
        // 0, Friday 6 gives 4, Saturday 7 gives 5 and Sunday 1 gives 6, so on weekends no column
        // is bold.
        int todayColumn = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int i = 0; i != 5; i++) {
            TextView day = (TextView) header.getChildAt(i + 1);
            boolean bold = day.getTypeface() != null && (day.getTypeface().getStyle() & Typeface.BOLD) != 0;
            assertEquals("column " + i, i == todayColumn, bold);
        }
        // The colour is checked only when today's column exists, and must match bgColorArray at
        // weekHeaderTodayBgColorNum.
        if (todayColumn < 5) {
            int todayColor = ((ColorDrawable) header.getChildAt(todayColumn + 1).getBackground()).getColor();
            assertEquals(android.graphics.Color.parseColor(activity.getResources().getStringArray(R.array.bgColorArray)[AppPreferences.weekHeaderTodayBgColorNum]), todayColor);
        }
        assertTrue(activity.findViewById(R.id.gridlayout) != null);
    }

    @Test
    public void secondTimetableIsSwitchedRenamedAndDeleted() {
        addTimetable("Year 10");
        addTimetable("Year 11");
        assertEquals(List.of("Timetable", "Year 10", "Year 11"), drawerNames());
        // The newest timetable becomes current.
        assertEquals("Year 11", MainActivity.currentTimetable.name);

        // Index 1 is Year 10 in drawer order.
        clickDrawerItem(1, R.id.action_set_active);
        assertEquals("Year 10", MainActivity.currentTimetable.name);

        clickDrawerItem(2, R.id.action_rename);
        // Rename uses a name dialog tagged editTimetable, prefilled with the current name.
        DialogFragment rename = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("editTimetable");
        AlertDialog dialog = (AlertDialog) rename.getDialog();
        EditText name = dialog.findViewById(R.id.txtName);
        assertEquals("Year 11", name.getText().toString());
        name.setText("Year 12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Timetable", "Year 10", "Year 12"), drawerNames());

        // Year 12 at index 2 is not current, so the delete asks for confirmation and then removes
        // it.
        clickDrawerItem(2, R.id.action_delete);
        AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Timetable", "Year 10"), drawerNames());
    }

    @Test
    public void deletingTheCurrentTimetableFromTheDrawerIsRefused() {
        // Index 0 is the only and current timetable; deleting it from the drawer is refused with a
        // toast and nothing is removed.
        clickDrawerItem(0, R.id.action_delete);
        assertEquals(activity.getString(R.string.cannot_delete_main_timetable), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Timetable"), drawerNames());
    }

    @Test
    public void deletingTheCurrentTimetableFromTheMenuSwitchesToAnother() {
        addTimetable("Year 10");
        // The options-menu delete acts on the current timetable, Year 10; once it is confirmed,
        // the remaining Timetable becomes current.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_timetable));
        AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Timetable"), drawerNames());
        assertEquals("Timetable", MainActivity.currentTimetable.name);
    }

    @Test
    public void emptyNameShakesTheFieldAndKeepsTheDialog() {
        AlertDialog dialog = openTimetableDialog(R.id.action_add_timetable);
        EditText name = dialog.findViewById(R.id.txtName);
        // A name of only spaces counts as empty.
        name.setText("   ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Checked before idling, because the shake animation is set during the click itself.
        assertNotNull(name.getAnimation());
        ShadowLooper.idleMainLooper();
        // The dialog stays open and no timetable is added.
        assertTrue(dialog.isShowing());
        assertEquals(List.of("Timetable"), drawerNames());
    }
}
