/*
 * Builds a static sample timetable grid. A header row shows a blank corner followed by five "Day
 * n" labels. Below it, a GridLayout gets one gridline row and one left time label per slot. Three
 * hard-coded subject cells are placed on top. Row height comes from the screen height divided by
 * the slot array length. Cell width is the screen width minus the 100 px label column, shared by
 * five day columns.
 */
package info.selmevia.timetable;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

public class GridActivity extends Activity {
    private GridLayout gridLayout;
    private LinearLayout headerLayout;
    private Context context;
    /**
     * The array has 15 entries and only the first ten are filled. Its length, not the filled
     * count, sets the row height and the number of slot rows.
     */
    private String[] timeSlots;

    public GridActivity() {
        // The activity serves as its own context for every view it creates.
        this.context = this;
    }

    /**
     * Adds one coloured subject cell of the given size at the row and column specs.
     */
    private void addCell(int width, int height, GridLayout.Spec rowSpec, GridLayout.Spec columnSpec, int color, String text) {
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.setGravity(119);
        TextView mTextView = new TextView(this.context);
        mTextView.setLayoutParams(layoutParams);
        mTextView.setBackgroundColor(color);
        mTextView.setText(text);
        mTextView.setGravity(17);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(12.0f);
        // Math.random() * 3 + 1 lies in [1, 4), so the cast gives 1, 2 or 3. Each cell gets a
        // random elevation of that many units, converted by xdpiToPx.
        int randomNum = (int) ((Math.random() * 3.0d) + 1.0d);
        mTextView.setElevation(TimetableUtils.xdpiToPx(this.context, randomNum));
        this.gridLayout.addView(mTextView, layoutParams);
    }

    // Left column label: slot number below its time text
    private void addLeftLabel(GridLayout.Spec rowSpec, GridLayout.Spec columnSpec, String slotNumber, int height, String timeText, int bgColor) {
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
        // Fixed at 100, the same as dayLabelWidth in onCreate, so the labels line up under the
        // blank header corner.
        layoutParams.width = 100;
        layoutParams.height = height;
        layoutParams.topMargin = 0;
        layoutParams.setGravity(119);
        LinearLayout labelLayout = new LinearLayout(this.context);
        labelLayout.setOrientation(1);
        TextView numberView = new TextView(this.context);
        numberView.setTextAppearance(this.context, android.R.style.TextAppearance_Small);
        numberView.setTextColor(Color.BLACK);
        numberView.setGravity(17);
        numberView.setText(slotNumber);
        TextView timeView = new TextView(this.context);
        timeView.setTextColor(Color.GRAY);
        timeView.setGravity(17);
        timeView.setTextSize(2, 11.0f);
        timeView.setText(timeText);
        labelLayout.setBackgroundColor(bgColor);
        labelLayout.setBackgroundResource(R.drawable.left_label_gridline);
        // The time view is added first, so the time text sits above the slot number.
        labelLayout.addView(timeView);
        labelLayout.addView(numberView);
        this.gridLayout.addView(labelLayout, layoutParams);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_grid);
        this.gridLayout = findViewById(R.id.gridlayout);
        this.headerLayout = findViewById(R.id.dynamicHeaderLayout);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        this.timeSlots = new String[15];
        this.timeSlots[0] = "8:30";
        this.timeSlots[1] = "9:30";
        this.timeSlots[2] = "10:30";
        this.timeSlots[3] = "11:30";
        this.timeSlots[4] = "12:30";
        this.timeSlots[5] = "1:30";
        this.timeSlots[6] = "2:30";
        this.timeSlots[7] = "3:30";
        this.timeSlots[8] = "4:30";
        this.timeSlots[9] = "5:30";
        int dayLabelWidth = 100;
        int screenWidth = point.x;
        int screenHeight = point.y;
        int timeSlotCount = timeSlots.length;
        // For example, a 1920 px tall screen divided by 15 gives rows 128 px high.
        int rowHeight = (int) (((double) screenHeight) / ((double) timeSlotCount));
        double daysWidth = ((double) screenWidth) - ((double) dayLabelWidth);
        // Column 0 holds the left labels and columns 1 to 5 hold the five days.
        GridLayout.Spec[] columns = new GridLayout.Spec[6];
        int i = 0;
        while (i != columns.length) {
            columns[i] = GridLayout.spec(i);
            i++;
        }
        // One spec more than there are slots, because row 0 is left empty and slots start at row
        // 1.
        GridLayout.Spec[] rows = new GridLayout.Spec[(timeSlotCount + 1)];
        i = 0;
        while (i != rows.length) {
            rows[i] = GridLayout.spec(i);
            i++;
        }
        // Spans columns 0-5, used for the full-width gridline row behind the cells.
        GridLayout.Spec fullWidthSpan = GridLayout.spec(0, 6);
        // Starts at row 1 and spans three rows, so the "English" cell covers rows 1 to 3.
        GridLayout.Spec englishRowSpan = GridLayout.spec(1, 3);
        // For example, a 1080 px wide screen gives (1080 - 100) / 5 = 196 px per day column.
        int cellWidth = (int) (daysWidth / 5.0d);
        // Blank square over the label column, so the day headers start where the day columns
        // start.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dayLabelWidth, dayLabelWidth);
        TextView mTextView = new TextView(this.context);
        mTextView.setLayoutParams(layoutParams);
        mTextView.setBackgroundResource(R.drawable.white_bg_gridline);
        mTextView.setGravity(17);
        mTextView.setTextColor(Color.GRAY);
        mTextView.setText("");
        this.headerLayout.addView(mTextView, layoutParams);
        i = 0;
        while (i != 5) {
            // Each day header is one cell wide, matching the day columns below it.
            LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(cellWidth, -1);
            TextView dayHeader = new TextView(this.context);
            dayHeader.setBackgroundResource(R.drawable.white_bg_gridline);
            dayHeader.setGravity(17);
            dayHeader.setTextSize(2, 12.0f);
            dayHeader.setLayoutParams(dayParams);
            i++;
            dayHeader.setText("Day " + i);
            // i has already been incremented, so this highlights the "Day 1" header.
            if (i == 1) {
                dayHeader.setTextColor(Color.BLACK);
            } else {
                dayHeader.setTextColor(Color.GRAY);
            }
            this.headerLayout.addView(dayHeader, dayParams);
        }
        int bgColor = Color.parseColor("#EEEEEE");
        this.gridLayout.setColumnCount(6);
        this.gridLayout.setRowCount(timeSlotCount);
        // Starts at row 1, as row 0 stays empty; row n shows slot n - 1, so "8:30" comes first.
        for (int slotIndex = 1; slotIndex != timeSlotCount; slotIndex++) {
            GridLayout.Spec rowSpan = rows[slotIndex];
            int color2 = Color.parseColor("#55EEEEEE");
            ViewGroup.MarginLayoutParams mginParams;
            mginParams = new GridLayout.LayoutParams(rowSpan, fullWidthSpan);
            // The line spans all six columns at full screen width and one row height. It is added
            // before the label and cells, so it sits behind them as that row's background line.
            mginParams.width = screenWidth;
            mginParams.height = rowHeight;
            mginParams.topMargin = 0;
            TextView rowLine = new TextView(this.context);
            rowLine.setLayoutParams(mginParams);
            rowLine.setBackgroundResource(R.drawable.gridline);
            rowLine.setGravity(17);
            this.gridLayout.addView(rowLine, mginParams);
            addLeftLabel(rows[slotIndex], columns[0], String.valueOf(slotIndex), rowHeight, this.timeSlots[slotIndex - 1], bgColor);
        }
        // Sample cells: Math in the first slot of column 2, and Chinese in the third slot of
        // column 1. English spans slots 1 to 3 in column 3.
        addCell(cellWidth, rowHeight, rows[1], columns[2], Color.parseColor("#FB8C00"), "Math. R1245");
        addCell(cellWidth, rowHeight, rows[3], columns[1], Color.parseColor("#039BE5"), "Chinese");
        addCell(cellWidth, rowHeight, englishRowSpan, columns[3], Color.parseColor("#FF5252"), "English");
    }
}
