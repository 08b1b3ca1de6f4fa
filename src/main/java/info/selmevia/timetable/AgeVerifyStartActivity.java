/*
 * Activity that on creation passes itself to AgeVerifyHelper.start, then sets its window title
 * from the app_name string resource.
 */
package info.selmevia.timetable;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

public class AgeVerifyStartActivity extends AppCompatActivity {

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context field holds this same activity, so both arguments are one object.
        AgeVerifyHelper.start(context, this);
        setTitle(context.getString(R.string.app_name));
    }
}
