package info.selmevia.timetable;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class AboutActivity extends AppCompatActivity {
    private Context context = AboutActivity.this;
    private TextView versionView, licenseView, privacyView, copyrightView;
    private String versionName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TimetableUtils.applyTheme(context, this);

        // Any failure, such as the package not being found, leaves versionName empty, so the
        // version line still shows the device info.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.about));
        setContentView(R.layout.activity_about);

        String deviceInfoStr = TimetableUtils.getDeviceInfo(AboutActivity.this);

        versionView = findViewById(R.id.tvVersionName);
        versionView.setText(versionName + "\n" + deviceInfoStr);

        licenseView = findViewById(R.id.tvLicense);
        privacyView = findViewById(R.id.tvPrivacyPolicy);

        copyrightView = findViewById(R.id.tvBy);
        copyrightView.setText(getString(R.string.copyright_notice, Calendar.getInstance().get(Calendar.YEAR)));

        String fileStr = "";

        // If the asset cannot be opened, fileStr stays empty. If a read fails partway, the bytes
        // copied so far are still kept.
        try {
            InputStream inputStream = context.getAssets().open("license.txt");

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                // The asset is copied one byte at a time into memory, and read returns -1 at its
                // end.
                int i = inputStream.read();
                while (i != -1) {
                    outputStream.write(i);
                    i = inputStream.read();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
            fileStr = outputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A final copy is taken so the listener gets the text as it stands once reading is done.
        final String message = fileStr;

        licenseView.setPaintFlags(licenseView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        licenseView.setOnClickListener(new MessageDialogListener(context, context.getString(R.string.component_license), message, 13));

        final String privacyPolicyUrl = getString(R.string.privacy_policy_url);

        try {
            privacyView.setPaintFlags(privacyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            privacyView.setOnClickListener(new PrivacyClickListener(privacyPolicyUrl, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the Up (home) item is handled. It finishes the activity and still falls through to
        // the superclass call.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
