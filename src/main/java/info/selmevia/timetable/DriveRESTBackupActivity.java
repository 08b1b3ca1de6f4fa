/*
 * Backs the timetable database up to Google Drive and manages the backups there. Every Drive call
 * runs off the main thread: uploads and deletes on plain threads, restores in DownloadTask, and
 * listings in DriveFileListThread, whose result comes back through handler. Each finished
 * operation calls setControlsEnabled(true), which starts a fresh listing, so the list is reloaded
 * after every upload, restore or delete. Rows carry their Drive File as the menu icon's tag, which
 * showFileMenu hands to the popup's item listener.
 */
package info.selmevia.timetable;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Backs the timetable database up to Google Drive, lists the backups there, restores one
 * (download and replace the local database) and deletes one. Started by its intent.
 */
public class DriveRESTBackupActivity extends AppCompatActivity {
    /**
     * Uploads are stored with this type, and AgeGateUtils.listAllFiles lists only untrashed files
     * of this type.
     */
    static final String MIME_TYPE = "application/x-sqlite3";

    /**
     * Set to this activity in onCreate; the background threads use it to build the Drive service.
     */
    Context context = null;
    /**
     * True while an upload, restore, delete or listing runs; each completion path clears it on the
     * main thread.
     */
    boolean busy = false;
    /**
     * Null until a listing completes; handler treats null like an empty list.
     */
    List<File> fileList = null;
    /**
     * The dialog of the running upload or restore, closed by dismissDialogs.
     */
    ProgressDialog progressDialog = null;
    /**
     * The last shown file popup, kept so dismissDialogs can close it.
     */
    PopupMenu fileMenu = null;

    Button backupButton;
    Button restoreButton;
    ListView listView;
    TextView statusView;
    FileAdapter adapter;

    /** 0: fileList was loaded; 1: listing failed. */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Either outcome ends the listing, so busy clears before the result is shown.
            busy = false;
            if (msg.what == 0) {
                // The list thread fills fileList; the adapter takes it here, on the main thread.
                adapter.files = fileList;
                adapter.notifyDataSetChanged();
                statusView.setText(fileList == null || fileList.isEmpty() ? R.string.drive_no_backups : R.string.drive_pick_backup);
            } else {
                statusView.setText(R.string.drive_error);
            }
        }
    };

    /**
     * Shows the backups as rows of title and description, reading the list handed over in handler.
     */
    class FileAdapter extends BaseAdapter {
        List<File> files = null;

        @Override
        public int getCount() {
            // Zero while files is null, so getItem and getView are not called before the first
            // listing.
            return files == null ? 0 : files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list passes one and inflates a new row only when
            // there is none.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.drive_file_row, null);
            }
            File file = files.get(position);
            ((TextView) convertView.findViewById(R.id.tvTitle)).setText(file.getTitle());
            ((TextView) convertView.findViewById(R.id.tvDescription)).setText(file.getDescription());
            // showFileMenu reads this tag to know which backup the menu acts on.
            convertView.findViewById(R.id.ivMenu).setTag(file);
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        TimetableUtils.applyTheme(this, this);
        setTitle(getString(R.string.drive_backup_title));
        setContentView(R.layout.activity_drive_backup);

        backupButton = findViewById(R.id.btnBackup);
        restoreButton = findViewById(R.id.btnRestore);
        listView = findViewById(R.id.lvFiles);
        statusView = findViewById(R.id.tvStatus);
        adapter = new FileAdapter();
        listView.setAdapter(adapter);

        backupButton.setOnClickListener(new DriveBackupClickListener(this));
        restoreButton.setOnClickListener(new DriveRestoreClickListener(this));
        listView.setOnItemClickListener(new FileItemClickListener(this));

        // Starts the first listing of backups as soon as the screen is built.
        setControlsEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog or popup before the activity's window goes away.
        dismissDialogs();
        super.onDestroy();
    }

    /** Enables or disables the buttons and the list; enabling also reloads the list of backups. */
    void setControlsEnabled(boolean enabled) {
        backupButton.setEnabled(enabled);
        restoreButton.setEnabled(enabled);
        listView.setEnabled(enabled);
        // Only enabling starts a listing; disabling leaves the rows as they are while an operation
        // runs.
        if (enabled) {
            busy = true;
            statusView.setText(R.string.drive_loading);
            // The thread reports back through handler with 0 or 1, and handler clears busy.
            new DriveFileListThread(this).start();
        }
    }

    void dismissDialogs() {
        // Dismisses only a dialog that is showing; the field itself stays set.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (fileMenu != null) {
            fileMenu.dismiss();
        }
    }

    /** The file of TimetableDatabase ("timetable"). */
    java.io.File databaseFile() {
        // Resolves to the app's databases directory; the upload reads this file and the restore
        // overwrites it.
        return getDatabasePath("timetable");
    }

    /**
     * Uploads the timetable database as a new Drive file titled with the date, described by the
     * names of its timetables. The progress dialog shows once the upload starts.
     */
    static void startUpload(final DriveRESTBackupActivity activity) {
        // Set before the thread starts, so the screen counts as busy for the whole upload.
        activity.busy = true;
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.drive_uploading));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        activity.progressDialog = dialog;
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off; it goes to the
        // progress listener with the dialog and is released after the upload if still held.
        final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "timetable:driveupload");

        // Joins the timetable names with ", ": timetables Work and School give the description
        // "Work, School".
        StringBuilder names = new StringBuilder();
        for (Timetable t : new TimetableDatabase(activity).getAllTimetables()) {
            names.append(names.length() > 0 ? ", " : "").append(t.name);
        }
        final File meta = new File();
        // The title is "timetable " followed by the local time in the yyyy-MM-dd HH:mm:ss pattern,
        // which tells the backups apart.
        meta.setTitle("timetable " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        meta.setDescription(names.toString());
        meta.setMimeType(MIME_TYPE);
        final java.io.File db = activity.databaseFile();

        new Thread() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    Drive service = AgeGateUtils.createDriveService(activity.context);
                    Drive.Files.Insert insert = service.files().insert(meta, new FileContent(MIME_TYPE, db));
                    // With direct upload disabled the client sends the file as a resumable upload
                    // in chunks, which gives the progress listener events as it goes.
                    insert.getMediaHttpUploader().setDirectUploadEnabled(false)
                            .setProgressListener(new UploadProgressListener(activity, dialog, wakeLock));
                    // Blocks this thread until Drive has the whole file; Android does not allow
                    // such network work on the main thread.
                    insert.execute();
                    ok = true;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                final boolean uploaded = ok;
                // Back on the main thread, where the wake lock, dialog, toast and views are
                // handled.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The lock may not be held at this point, so it is released only when it
                        // is.
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        activity.dismissDialogs();
                        activity.busy = false;
                        Toast.makeText(activity, uploaded ? R.string.drive_upload_done : R.string.drive_upload_failed, Toast.LENGTH_LONG).show();
                        // Reloads the list, which then includes the new backup when the upload
                        // succeeded.
                        activity.setControlsEnabled(true);
                    }
                });
            }
        }.start();
    }

    /** Shows the restore/delete menu of the file that the row's menu icon carries. */
    static void showFileMenu(DriveRESTBackupActivity activity, ImageView anchor) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenuInflater().inflate(R.menu.drive_file_menu, popup.getMenu());
        // The File tag was set on this icon by FileAdapter.getView.
        popup.setOnMenuItemClickListener(new FileMenuItemListener(activity, (File) anchor.getTag()));
        activity.fileMenu = popup;
        popup.show();
    }

    /** Asks, then brings the Drive backup with this id to this device in place of its database. */
    static void confirmRestore(final DriveRESTBackupActivity activity, final String fileId) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.drive_restore_confirm)
                .setPositiveButton(R.string.drive_restore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DownloadTask is an inner class, so it is created on the activity
                        // instance.
                        activity.new DownloadTask().execute(fileId);
                    }
                })
                .setNegativeButton(R.string.cancel, new DriveNoOpDialogListener(activity))
                .show();
    }

    void deleteDriveFile(final String fileId) {
        busy = true;
        // Disables the buttons and list while the delete runs; disabling does not reload.
        setControlsEnabled(false);
        new Thread() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // Deletes the Drive file by id on this background thread; any IOException
                    // leaves ok false.
                    AgeGateUtils.createDriveService(context).files().delete(fileId).execute();
                    ok = true;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                final boolean deleted = ok;
                // The toast and controls are touched only on the main thread, and the list reload
                // that follows no longer shows the deleted file.
                runOnUiThread(new Runnable() {
                    public void run() {
                        busy = false;
                        Toast.makeText(context, deleted ? R.string.drive_delete_done : R.string.drive_delete_failed, Toast.LENGTH_LONG).show();
                        setControlsEnabled(true);
                    }
                });
            }
        }.start();
    }

    /**
     * Downloads a backup to a temporary file and, unless cancelled, puts it in place of the
     * timetable database. Cancelling the progress dialog cancels the task.
     */
    class DownloadTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            busy = true;
            setControlsEnabled(false);
            // Replaces any earlier progressDialog, so dismissDialogs closes this one.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.drive_downloading));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskListener(DriveRESTBackupActivity.this, this));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... ids) {
            // The backup goes to a file in the cache directory first; the database is overwritten
            // only after the whole download arrived.
            java.io.File temp = new java.io.File(getCacheDir(), "restore.tmp");
            try {
                OutputStream out = new FileOutputStream(temp);
                try {
                    AgeGateUtils.createDriveService(context).files().get(ids[0]).executeMediaAndDownloadTo(out);
                } finally {
                    // The temporary stream is closed even when the download throws.
                    out.close();
                }
                // Checked after the download and before any write to the database, so a cancel
                // during the download leaves the local database unchanged.
                if (isCancelled()) {
                    return false;
                }
                java.io.File db = databaseFile();
                InputStream in = new FileInputStream(temp);
                OutputStream dbOut = new FileOutputStream(db);
                try {
                    byte[] buf = new byte[8192];
                    // Copies up to 8192 bytes at a time; read returns -1 at the end of the file,
                    // which ends the loop.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        dbOut.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                    dbOut.close();
                }
                // A journal left from the replaced database must not be applied to the restored one.
                new java.io.File(db.getPath() + "-wal").delete();
                new java.io.File(db.getPath() + "-shm").delete();
                new java.io.File(db.getPath() + "-journal").delete();
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
                // A failed download or copy reports false, and onPostExecute shows the failure
                // toast.
                return false;
            } finally {
                // The temporary file is deleted on every path: success, cancel or failure.
                temp.delete();
            }
        }

        @Override
        protected void onPostExecute(Boolean restored) {
            // Closes the progress dialog; after the toast, setControlsEnabled reloads the list.
            dismissDialogs();
            busy = false;
            Toast.makeText(context, restored ? R.string.drive_restore_done : R.string.drive_restore_failed, Toast.LENGTH_LONG).show();
            setControlsEnabled(true);
        }

        @Override
        protected void onCancelled(Boolean result) {
            busy = false;
            setControlsEnabled(true);
        }
    }
}
