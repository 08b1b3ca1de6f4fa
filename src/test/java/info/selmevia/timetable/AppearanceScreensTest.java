/*
 * Exercises the appearance features through their screens: the font and colour dialog opened from
 * the main screen's menu, the demo grid, TestActivity's tab switching and the about screen.
 * openMain sets whether the colour-and-font purchase is owned and then clicks the menu item.
 * dialogView reaches the dialog fragment through its "fontColor" tag. The tests click views, idle
 * the main looper and read back preferences, started intents, toasts and the rebuilt timetable
 * grid, using findText to locate grid labels by their exact text.
 */
package info.selmevia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppearanceScreensTest {

    private MainActivity openMain(boolean bought) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The purchase flag is written before the menu click, so the dialog reads the intended
        // value when it is created.
        AppPreferences.getInstance(activity).setBuyColorFont(bought);
        shadowOf(activity).clickMenuItem(R.id.action_font_color);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View dialogView(MainActivity activity) {
        return ((FontColorDialog) activity.getSupportFragmentManager().findFragmentByTag("fontColor")).getView();
    }

    @Test
    public void fontColorDialogIsLockedUnpaidAndOkRefreshesGrid() {
        MainActivity activity = openMain(false);
        View root = dialogView(activity);
        // Without the purchase, both colour spinners, the font size and padding spinners and the
        // bold switch are disabled, and the buy button shows.
        for (int id : new int[]{R.id.spinnerWeekHeaderBgColor, R.id.spinnerMainBgColor, R.id.spinnerFontSize,
                R.id.spinnerPadding, R.id.switchBold}) {
            assertFalse(root.findViewById(id).isEnabled());
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnBuy).getVisibility());

        // The font picker is gated too: it only shows the premium toast and starts no activity.
        root.findViewById(R.id.btnPickFont).performClick();
        assertEquals(activity.getString(R.string.premium_feature), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        root.findViewById(R.id.btnBuy).performClick();
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ViewPager pager = activity.findViewById(R.id.pager);
        // Kept so the test can check below that closing the dialog replaces the pager's adapter.
        PagerAdapter before = pager.getAdapter();
        TextView ok = root.findViewById(R.id.btnOk);
        // While locked, the OK button reads Cancel; clicking it must still remove the dialog
        // fragment.
        assertEquals(activity.getString(R.string.cancel), ok.getText().toString());
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fontColor"));
        assertNotSame(before, pager.getAdapter());
    }

    @Test
    public void boughtColourIsStoredAndDrawnByGrid() {
        MainActivity activity = openMain(true);
        View root = dialogView(activity);
        TabLayout tabs = root.findViewById(R.id.tabLayout);
        // Tab 1 shows the colour table and hides the font table.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, root.findViewById(R.id.colorTableLayout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.fontTableLayout).getVisibility());

        Spinner sessionText = root.findViewById(R.id.spinnerSessionColTextColor);
        assertTrue(sessionText.isEnabled());
        // Index 3 of the session text colour spinner; the selection is delivered through the
        // looper, after which the preference holds 3.
        sessionText.setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals(3, AppPreferences.sessionColTextColorNum);
        root.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();

        // The stored index points into textColorArray, so the first grid label reading 1 must be
        // drawn in colors[3], parsed the same way.
        String[] colors = activity.getResources().getStringArray(R.array.textColorArray);
        TextView label = findText(activity.findViewById(R.id.gridlayout), "1");
        assertEquals(Color.parseColor(colors[3]), label.getCurrentTextColor());
    }

    @Test
    public void pickedFontIsCopiedAndSelected() {
        MainActivity activity = openMain(true);
        dialogView(activity).findViewById(R.id.btnPickFont).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());

        Uri uri = Uri.parse("content://picker/MyFont.ttf");
        // Registers a three-byte stream for the URI so the activity can open it when the picker
        // result arrives.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Delivers the picker result as if the user chose the file. The test then expects a copy
        // named after the URI's last segment under timetable-data in the external files folder,
        // with the font preference and the spinner set to that name.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();

        assertTrue(new File(activity.getExternalFilesDir(null), "timetable-data/MyFont.ttf").isFile());
        assertEquals("MyFont.ttf", AppPreferences.fontFamily);
        Spinner fonts = dialogView(activity).findViewById(R.id.spinnerFont);
        assertEquals("MyFont.ttf", fonts.getSelectedItem());
    }

    @Test
    public void testActivityTabsSwitchPanels() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        View font = activity.findViewById(R.id.fontLayout), color = activity.findViewById(R.id.colorLayout);
        // The font panel shows at start; each tab then shows its own panel and hides the other.
        assertEquals(View.VISIBLE, font.getVisibility());
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, font.getVisibility());
        assertEquals(View.VISIBLE, color.getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, font.getVisibility());
        assertEquals(View.GONE, color.getVisibility());
    }

    @Test
    public void gridActivityShowsDemoGrid() {
        GridActivity activity = Robolectric.buildActivity(GridActivity.class).setup().get();
        ViewGroup header = activity.findViewById(R.id.dynamicHeaderLayout);
        // Six header cells, the sixth reading Day 5.
        assertEquals(6, header.getChildCount());
        assertEquals("Day 5", ((TextView) header.getChildAt(5)).getText().toString());
        ViewGroup grid = activity.findViewById(R.id.gridlayout);
        // findText matches whole texts, so these pass only if one cell reads exactly English and
        // another exactly 9:30.
        assertEquals("English", findText(grid, "English").getText().toString());
        assertEquals("9:30", findText(grid, "9:30").getText().toString());
    }

    @Test
    public void aboutShowsVersionYearLicenceAndPrivacyLink() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = ((TextView) activity.findViewById(R.id.tvVersionName)).getText().toString();
        // The version text must start with 1.0 followed by a line break.
        assertTrue(version.startsWith("1.0\n"));
        String by = ((TextView) activity.findViewById(R.id.tvBy)).getText().toString();
        // The credit line must contain the current year, taken from the device clock.
        assertTrue(by.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        activity.findViewById(R.id.tvLicense).performClick();
        // The licence opens in an AndroidX AlertDialog whose message view holds the licence text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Timetable developers"));

        activity.findViewById(R.id.tvPrivacyPolicy).performClick();
        // The privacy link must start an ACTION_VIEW intent whose data is the privacy_policy_url
        // string.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), view.getDataString());
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text, or null when none
     * matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
