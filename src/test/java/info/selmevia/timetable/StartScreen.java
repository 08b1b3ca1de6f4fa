/*
 * Launches one activity of the app under Robolectric and saves a PNG of its drawn window. With no
 * `screen` system property, it asks the package manager for the launcher activities of the app's
 * own package and takes the first one. Otherwise it builds an explicit intent to the class named
 * by the property. The activity is set up, the main looper is drained, and the test fails if the
 * activity is finishing; the decor view is then drawn into an ARGB bitmap and written under
 * target/.
 */
package info.selmevia.timetable;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (README): opens the launcher activity that the manifest names, as a tap on the
 * icon would, or the activity given by -Dscreen=CLASS, and saves the screen as
 * target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        Intent intent;
        // The empty default is what selects the launcher path when -Dscreen is not given.
        String screen = System.getProperty("screen", "");
        if (screen.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // If the manifest names no launcher activity, get(0) throws and the test fails before
            // anything is drawn.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
            intent = launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // An activity that finishes itself during setup would leave nothing worth saving.
        assertFalse(activity.isFinishing());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + type.getSimpleName() + ".png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
