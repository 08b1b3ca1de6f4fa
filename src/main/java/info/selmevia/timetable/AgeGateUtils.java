package info.selmevia.timetable;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The age gate: asks for the user's birth date, which AppPreferences keeps, and tells whether the
 * user is older than an age limit.
 */
public class AgeGateUtils {

    /** True when the recorded birth date lies at least the given number of years back. */
    public static boolean isOlderThanYears(int years) {
        // With no birth date recorded this is always false, so an unanswered gate counts as under
        // the limit.
        if (!AppPreferences.isAgeCheckRecorded()) {
            return false;
        }
        Calendar limit = Calendar.getInstance();
        // A birth date exactly that many years back passes on the day itself: it is stored as
        // midnight, while the limit keeps the current time of day.
        limit.add(Calendar.YEAR, -years);
        return AppPreferences.sp_age_check_birthdate_timestamp_num <= limit.getTimeInMillis();
    }

    /**
     * Asks for the birth date and records it, then runs afterAnswer. When the answer is not
     * required the dialog can be skipped, which records nothing.
     */
    public static void showAgeGateDialog(final Context context, final Runnable afterAnswer, boolean required) {
        final DatePicker picker = new DatePicker(context);
        // The picker allows no birth date later than today.
        picker.setMaxDate(System.currentTimeMillis());
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.age_gate_title)
                .setView(picker)
                .setCancelable(!required)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar birth = Calendar.getInstance();
                        // Clearing drops the current time of day, so the stored value is midnight
                        // of the picked date in the default time zone.
                        birth.clear();
                        birth.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        AppPreferences.getInstance(context).setAgeCheckBirthdateTimestamp(birth.getTimeInMillis());
                        if (afterAnswer != null) {
                            afterAnswer.run();
                        }
                    }
                });
        // Only an optional gate gets a cancel button. It still runs afterAnswer but stores
        // nothing.
        if (!required) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (afterAnswer != null) {
                        afterAnswer.run();
                    }
                }
            });
        }
        builder.show();
    }

    /**
     * The Drive v2 service at the root URL of the drive_root_url setting (the system property
     * drive.root.url overrides it). Requests go out without authorization; the request
     * initializer only sets the connect and read timeouts.
     */
    public static Drive createDriveService(Context context) {
        // A system property wins over the resource string.
        String rootUrl = System.getProperty("drive.root.url", context.getString(R.string.drive_root_url));
        HttpRequestInitializer timeouts = new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) {
                // Timeouts are in milliseconds: 15 s to connect, 30 s per read.
                request.setConnectTimeout(15000);
                request.setReadTimeout(30000);
            }
        };
        return new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), timeouts)
                .setRootUrl(rootUrl)
                .setApplicationName(context.getString(R.string.app_name))
                .build();
    }

    /** Every backup on Drive (not trashed), following the pages of the list. */
    public static List<File> listAllFiles(Drive service) throws IOException {
        List<File> result = new ArrayList<File>();
        Drive.Files.List request = service.files().list()
                .setQ("mimeType = '" + DriveRESTBackupActivity.MIME_TYPE + "' and trashed = false")
                .setFields("items(id,title,description,fileSize,modifiedDate),nextPageToken");
        // Pages are fetched while the last one returned a non-empty next token. A null or empty
        // token ends the loop.
        do {
            FileList files = request.execute();
            result.addAll(files.getItems());
            request.setPageToken(files.getNextPageToken());
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);
        return result;
    }
}
