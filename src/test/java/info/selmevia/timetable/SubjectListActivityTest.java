/*
 * Tests the subject list screen that MainActivity opens from its menu. Before each test, a "Year
 * 10" timetable is inserted and made current in preferences, and Maths and Art are stored in it;
 * only then is MainActivity built, so its grid shows both. openList follows the intent
 * MainActivity started. Delete and edit go straight through SubjectMenuItemListener. Results
 * travel back to MainActivity through receiveResult, and the grid is read by walking its views and
 * collecting every TextView's text.
 */
package info.selmevia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubjectListActivityTest {
    private MainActivity main;
    private int timetableId;

    private int addSubject(String name, String room, String slots) {
        TimetableDatabase db = new TimetableDatabase(RuntimeEnvironment.getApplication());
        // Every subject gets "Ms Lee" and the same colour; the id returned by the insert is
        // narrowed to int.
        return (int) db.insertSubject(new Subject(0, name, "Ms Lee", timetableId, slots, "", 0, null, null, null, 0xff2196f3L, room));
    }

    @Before
    public void yearTenWithMathsAndArt() {
        timetableId = (int) AddTimetableDialogFragment.insertDefaultTimetable(RuntimeEnvironment.getApplication(), "Year 10");
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setCurrentSelectTimetableId(timetableId);
        // Each slot XML holds one Row: Maths at row 1, column 1 and Art at row 3, column 3.
        addSubject("Maths", "R12", "<Subject><Row><positionRow>1</positionRow><positionCol>1</positionCol></Row></Subject>");
        addSubject("Art", "R3", "<Subject><Row><positionRow>3</positionRow><positionCol>3</positionCol></Row></Subject>");
        // MainActivity is built after the inserts, so its first grid already holds both subjects.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SubjectListActivity openList() {
        // The menu item is passed straight to onOptionsItemSelected, so no real menu is needed.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_subject_list));
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SubjectListActivity.class, started).setup().get();
    }

    private List<String> names(SubjectListActivity list) {
        ListView view = list.findViewById(R.id.lvSubject);
        List<String> names = new ArrayList<>();
        // Each row view is built from the adapter and its tvName text read, in adapter order.
        for (int i = 0; i != view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            names.add(((TextView) row.findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    private void chooseDelete(SubjectListActivity list, int button) {
        // Index 1 is Art, given the Maths, Art order checked by
        // listsTheSubjectsOfTheCurrentTimetable.
        new SubjectMenuItemListener(list, list.subjects.get(1)).onMenuItemClick(new RoboMenuItem(R.id.action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private List<String> gridTexts() {
        List<String> texts = new ArrayList<>();
        collect(main.findViewById(R.id.gridlayout), texts);
        return texts;
    }

    private void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i != ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void listsTheSubjectsOfTheCurrentTimetable() {
        assertEquals(List.of("Maths", "Art"), names(openList()));
    }

    @Test
    public void deleteAfterConfirmingLeavesMathsAndTheGridRedraws() throws Exception {
        assertTrue(gridTexts().contains("Art\nR3"));
        SubjectListActivity list = openList();
        chooseDelete(list, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Maths"), names(list));
        TimetableDatabase db = new TimetableDatabase(list);
        assertEquals(1, db.getSubjectsByTimetable(timetableId).size());
        // RESULT_OK is what tells MainActivity to redraw its grid.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        shadowOf(main).receiveResult(new Intent(main, SubjectListActivity.class), Activity.RESULT_OK, null);
        // The grid is read only after a real wait and a looper idle, so that the work triggered by
        // the result has run.
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
        assertFalse(gridTexts().contains("Art\nR3"));
        assertTrue(gridTexts().contains("Maths\nR12"));
    }

    @Test
    public void cancellingTheConfirmationKeepsTheSubject() {
        SubjectListActivity list = openList();
        chooseDelete(list, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("Maths", "Art"), names(list));
        // Cancelling leaves the result at RESULT_CANCELED, so MainActivity has no reason to
        // redraw.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
    }

    @Test
    public void editOpensTheSubjectInTheDialogOverTheMainScreen() throws Exception {
        SubjectListActivity list = openList();
        new SubjectMenuItemListener(list, list.subjects.get(0)).onMenuItemClick(new RoboMenuItem(R.id.action_edit));
        // Edit finishes the list screen; the subject to open travels in its result intent.
        assertTrue(list.isFinishing());

        // Passing the list's result intent on makes MainActivity open the subject dialog with
        // Maths' name and room filled in.
        shadowOf(main).receiveResult(new Intent(main, SubjectListActivity.class), Activity.RESULT_OK,
                shadowOf(list).getResultIntent());
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        SubjectAddDialog dialog = (SubjectAddDialog) main.getSupportFragmentManager().findFragmentByTag("subject");
        assertEquals("Maths", dialog.subjectInput.getText().toString());
        assertEquals("R12", dialog.locationInput.getText().toString());
    }
}
