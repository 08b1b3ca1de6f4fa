/*
 * Runs the Drive backup screen against a local server that keeps its files in a temporary folder,
 * covering upload, restore, delete and an unreachable server. setUp starts the server, points the
 * drive.root.url system property at it and stores one timetable to back up. tearDown stops the
 * server and clears the property. Each step is followed by waitFor, which polls a condition such
 * as the activity's busy flag, the list count or the latest toast while idling the main looper.
 */
package info.selmevia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import driveserver.LocalDriveServer;

/** Backup, restore and delete on Drive, against the local Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DriveRESTBackupActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    LocalDriveServer server;
    File folder;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        folder = tmp.newFolder("drive");
        // Asks for port 0 and builds the URL from the port the server reports.
        server = LocalDriveServer.start(0, folder);
        System.setProperty("drive.root.url", "http://localhost:" + server.port() + "/");
        // One timetable named Year 10 with 8 rows, 5 columns and mode 1; the restore tests compare
        // against this name.
        Timetable t = new Timetable();
        t.name = "Year 10";
        t.rowNum = 8;
        t.colNum = 5;
        t.modeNum = 1;
        new TimetableDatabase(context).insertTimetable(t);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("drive.root.url");
    }

    /**
     * Polls up to 1200 times with 25 ms sleeps, about 30 seconds, idling the main looper each
     * round so callbacks posted to it run; fails if the condition is still false at the end.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    DriveRESTBackupActivity open() throws InterruptedException {
        Intent intent = new Intent(context, DriveRESTBackupActivity.class);
        final DriveRESTBackupActivity activity = Robolectric.buildActivity(DriveRESTBackupActivity.class, intent).setup().get();
        // Opening the screen starts a listing, so the activity is returned only once busy is
        // false.
        waitFor(() -> !activity.busy);
        return activity;
    }

    /** Taps Back up now and waits for the list to show the new backup. */
    ListView backUp(final DriveRESTBackupActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btnBackup).performClick();
        final ListView list = activity.findViewById(R.id.lvFiles);
        // Waits both for the work to end and for exactly one row; the server folder starts empty,
        // so that row is the new backup.
        waitFor(() -> !activity.busy && list.getAdapter().getCount() == 1);
        return list;
    }

    /** Taps the first backup's row and picks the item of its menu. */
    void pick(DriveRESTBackupActivity activity, ListView list, int itemId) {
        // Advances the main looper clock by one second so delayed tasks due in that time run
        // before the row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(list).performItemClick(0);
        // Runs the menu item by id on the activity's fileMenu after the row click.
        activity.fileMenu.getMenu().performIdentifierAction(itemId, 0);
    }

    String status(DriveRESTBackupActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString();
    }

    @Test
    public void backupUploadsAndAppearsInList() throws Exception {
        DriveRESTBackupActivity activity = open();
        assertEquals(context.getString(R.string.drive_no_backups), status(activity));
        ListView list = backUp(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Year 10", ((TextView) list.getChildAt(0).findViewById(R.id.tvDescription)).getText().toString());
        assertEquals(context.getString(R.string.drive_upload_done), ShadowToast.getTextOfLatestToast());
        assertEquals(2, folder.list().length);
    }

    private void renameLocalTimetable(String name) {
        TimetableDatabase db = new TimetableDatabase(context);
        Timetable t = db.getAllTimetables().get(0);
        t.name = name;
        db.updateTimetable(t);
    }

    @Test
    public void restoreBringsBackTheOldName() throws Exception {
        final DriveRESTBackupActivity activity = open();
        ListView list = backUp(activity);
        // Renaming the local copy makes the restore observable: afterwards the name must be Year
        // 10 again.
        renameLocalTimetable("Year 11");

        pick(activity, list, R.id.action_restore);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast is awaited first and busy second, since the toast may arrive before the work
        // has fully ended.
        waitFor(() -> context.getString(R.string.drive_restore_done).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !activity.busy);
        assertEquals("Year 10", new TimetableDatabase(context).getAllTimetables().get(0).name);
    }

    @Test
    public void failedRestoreKeepsLocalTimetables() throws Exception {
        final DriveRESTBackupActivity activity = open();
        ListView list = backUp(activity);
        renameLocalTimetable("Year 11");
        // Stopping the server after the backup has been listed makes the restore fail.
        server.stop();

        pick(activity, list, R.id.action_restore);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> context.getString(R.string.drive_restore_failed).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !activity.busy);
        // The failed restore must leave the local timetable as Year 11 and set the status to
        // drive_error.
        assertEquals("Year 11", new TimetableDatabase(context).getAllTimetables().get(0).name);
        assertEquals(context.getString(R.string.drive_error), status(activity));
    }

    @Test
    public void deleteRemovesBackupFromListAndServer() throws Exception {
        final DriveRESTBackupActivity activity = open();
        final ListView list = backUp(activity);
        pick(activity, list, R.id.action_delete);
        waitFor(() -> !activity.busy && list.getAdapter().getCount() == 0);
        assertEquals(context.getString(R.string.drive_delete_done), ShadowToast.getTextOfLatestToast());
        // The server folder is empty again, so the delete reached the server and not only the
        // list.
        assertEquals(0, folder.list().length);
    }

    @Test
    public void serverStoppedReportsFailureAndStaysUsable() throws Exception {
        // Stopped before the screen opens, so even the first listing fails.
        server.stop();
        final DriveRESTBackupActivity activity = open();
        assertEquals(context.getString(R.string.drive_error), status(activity));
        activity.findViewById(R.id.btnBackup).performClick();
        waitFor(() -> context.getString(R.string.drive_upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !activity.busy);
        assertEquals(context.getString(R.string.drive_error), status(activity));
        // Both buttons stay enabled after a failure, so the user can try again.
        assertTrue(activity.findViewById(R.id.btnBackup).isEnabled());
        assertTrue(activity.findViewById(R.id.btnRestore).isEnabled());
    }
}
