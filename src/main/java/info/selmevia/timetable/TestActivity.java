/*
 * Switches between a font panel and a color panel on a tabbed screen, starting with the font
 * panel. The tab listener created in onCreate receives this activity so that tab changes can call
 * the two switch methods. Both methods look the panels up again on every call, so they work in
 * either order once setContentView has run.
 */
package info.selmevia.timetable;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

public class TestActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private LinearLayout fontLayout, colorLayout;

    /**
     * Static so that code holding only the activity, such as a listener, can switch panels.
     */
    static void showColorLayout(TestActivity testActivity) {
        testActivity.fontLayout = testActivity.findViewById(R.id.fontLayout);
        testActivity.colorLayout = testActivity.findViewById(R.id.colorLayout);
        testActivity.fontLayout.setVisibility(View.GONE);
        testActivity.colorLayout.setVisibility(View.VISIBLE);
    }

    final void showFontLayout() {
        this.fontLayout = findViewById(R.id.fontLayout);
        this.colorLayout = findViewById(R.id.colorLayout);
        this.fontLayout.setVisibility(View.VISIBLE);
        this.colorLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_test);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TestTabListener(this));

        showFontLayout();
    }
}
