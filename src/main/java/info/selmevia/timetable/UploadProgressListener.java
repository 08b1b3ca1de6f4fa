/*
 * Drives a progress dialog and an optional wake lock from Drive media upload progress callbacks.
 * The uploader reports on its own thread, so progressChanged switches to the activity's UI thread
 * and lets handleUploadState act on the upload state. Starting acquires the lock and shows the
 * dialog. Transfer sets a percentage from 0 to 100. Completion, or a not-started state, releases
 * the lock.
 */
package info.selmevia.timetable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.PowerManager;
import android.util.Log;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import java.io.IOException;

class UploadProgressListener implements MediaHttpUploaderProgressListener {
    final Activity activity;
    final ProgressDialog progressDialog;
    final PowerManager.WakeLock wakeLock;
    UploadProgressListener(Activity ctx, ProgressDialog dialog, PowerManager.WakeLock lock) {
        activity = ctx;
        progressDialog = dialog;
        wakeLock = lock;
    }
    /**
     * Static and driven only by its arguments. The wake lock may be null, but the dialog must not
     * be.
     */
    static void handleUploadState(
            final ProgressDialog progressDialog, PowerManager.WakeLock wakeLock,
            MediaHttpUploader uploader) throws IOException {
        switch (uploader.getUploadState()) {
            case INITIATION_STARTED:
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
                progressDialog.show();
                break;
            case INITIATION_COMPLETE:
                break;
            case MEDIA_IN_PROGRESS:
                // Switches the dialog from a spinner to a bar with a fixed maximum. getProgress
                // returns a fraction, so 0.375 scaled by 100 and truncated by the cast gives 37.
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                Log.d("timetable", "progess:" + uploader.getProgress());
                progressDialog.setProgress((int) (uploader.getProgress() * 100));
                break;
            case MEDIA_COMPLETE:
                // isHeld guards the release, because releasing a reference-counted wake lock that
                // is not held throws.
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                progressDialog.dismiss();
                break;
            case NOT_STARTED:
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                break;
        }
    }

    @Override
    public void progressChanged(final MediaHttpUploader uploader)
            throws IOException {
        Log.d("timetable", "progess:" + uploader.getProgress());
        // Dialog calls must run on the UI thread, while this callback arrives on the uploader's
        // thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    handleUploadState(progressDialog, wakeLock, uploader);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
