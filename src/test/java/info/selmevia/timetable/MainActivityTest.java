package info.selmevia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchCreatesTimetableAndShowsGrid() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        Timetable current = MainActivity.findCurrentTimetable(activity);
        assertNotNull(current);
        assertEquals(1, current.idpk);
        GridLayout grid = activity.findViewById(R.id.gridlayout);
        assertNotNull(grid);
        assertTrue(grid.getChildCount() > 0);
    }
}
