package info.selmevia.timetable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the privacy-policy address in the app that handles web links.
 */
class PrivacyClickListener implements View.OnClickListener {

    final String url;
    final Context context;

    PrivacyClickListener(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Throws ActivityNotFoundException when no installed app can view the address; nothing
        // here catches it.
        context.startActivity(intent);
    }
}
