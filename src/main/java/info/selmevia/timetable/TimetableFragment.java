/*
 * Draws one page of a weekly timetable as a grid: a header row of weekday labels, a first column
 * of session numbers and start times, and a colored cell for each subject slot read from the
 * database. refreshTimetable rebuilds the page from the current timetable, sizes the cells from
 * the screen and hands each slot to addCell. Outside edit mode, vertically adjacent slots of one
 * subject on the same day and column are merged into one spanning cell. EventBus messages handled
 * in onEvent switch edit mode by setting the static addingSubject flag and the selected subject,
 * then redraw the page. In that mode cell clicks go through toggleCellSelection, which adds or
 * removes the slot in the subject's stored slot XML and saves it, while layout sizes and color
 * palettes are static and loaded by initResources before the first refresh.
 */
package info.selmevia.timetable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.gridlayout.widget.GridLayout;
import androidx.legacy.widget.Space;

import com.safedk.android.utils.Logger;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * One instance per pager page; the page number comes from newInstance's arguments and selects
 * which slots, by their day value, this page draws.
 */
public class TimetableFragment extends Fragment {

    /**
     * Draft carried by the last EVENT_ADD_SUBJECT; its name, location, instructor, icon info and
     * background color seed the subject row that onEvent inserts. Being static, the latest draft
     * is visible to every page.
     */
    public static SubjectDraft pendingSubject;

    /**
     * Pixel sizes shared by all pages. These defaults hold until initResources replaces them with
     * dimension resources, which it does only while textColors is still null, so the load runs
     * once and later calls keep the loaded values.
     */
    public static int iconSize = 16;
    public static int boxFontSize = 12;

    public static int firstColWidth = 50;
    public static int headerHeight = 35;
    public static int headerFontSize = 12;
    public static int sessionFontSize = 12;
    public static int sessionTimeTextSize = 12;

    /**
     * Color strings from resource arrays; preference numbers such as mainBgColorNum and
     * weekHeaderTextColorNum index them and Color.parseColor turns the picked entry into a color.
     * Both stay null until initResources runs with a non-null context.
     */
    private static String[] textColors, bgColors;

    /**
     * Page number from the "index" argument; it is compared with ClassSlot.day to choose the slots
     * drawn, written into slots created by toggles on this page, and used for the A/B/C/D corner
     * label.
     */
    private int pageIndex = 0;

    public static final int translucentColor = Color.parseColor("#55EEEEEE");

    /**
     * Static, so entering or leaving slot editing on one page changes how every page renders and
     * handles clicks. When set, icons are blanked, hidden span followers get their own cells, and
     * cell clicks toggle slots instead of opening the subject.
     */
    public static boolean addingSubject = false; //editing subject

    private Context context;
    private GridLayout gridLayout;
    /**
     * When true, refreshTimetable lays a grey "+" placeholder at every session and day position so
     * empty positions can be clicked.
     */
    public boolean showEmptyCells = false;
    public View rootView;

    private LinearLayout headerLayout;
    private TextView headerToBodySplitterView, headerSplitterView;
    /**
     * Inner padding of subject cells in pixels; initResources converts the cell padding preference
     * into pixels and stores it here, keeping the old value when the preference is negative. Icon
     * margins are derived from it.
     */
    public static int gridPadding = 2;
    /**
     * Id of the subject being edited, or -1 for none. While addingSubject is set and this is not
     * -1, addCell greys out the cells of every other subject; selectedLesson holds the matching
     * object whose slot XML toggles change.
     */
    private int selectedLessonId = -1;
    private Subject selectedLesson;

    /**
     * Reloaded from preferences on every refresh; null when no custom font applies.
     */
    private Typeface typeface = null;

    /**
     * Start time text per grid row: index 0 is never a session and index i holds the time of
     * session i, or an empty string when no time is set.
     */
    private String[] slotLabels;
    /**
     * Set to the tablet flag on each refresh and passed to MainActivity.isLoadingAd.
     */
    private boolean landscape = false;


    /**
     * Tells whether a day column, numbered from 1, falls on today's weekday; only table modes 1 to
     * 4 can match. The column maps to a Calendar.DAY_OF_WEEK value (Sunday 1 to Saturday 7) by
     * weekStart: on a Wednesday (4), column 3 matches with a Monday start or an empty preference,
     * column 4 with "sun" and column 5 with "sat". Any other weekStart value gives false.
     */
    public static boolean isToday(int inputDay, int tableMode) {
        if (tableMode == 2 || tableMode == 3 || tableMode == 4 || tableMode == 1) {
        } else {
            return false;
        }

        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (AppPreferences.weekStart.equals("") || AppPreferences.weekStart.equals("mon")) {
            return (inputDay == 7 && today == 1) || (inputDay == 1 && today == 2) ||
                    (inputDay == 2 && today == 3) || (inputDay == 3 && today == 4) ||
                    (inputDay == 4 && today == 5) || (inputDay == 5 && today == 6) ||
                    (inputDay == 6 && today == 7);
        } else if (AppPreferences.weekStart.equals("sun")) {
            return (inputDay == 1 && today == 1) || (inputDay == 2 && today == 2) ||
                    (inputDay == 3 && today == 3) || (inputDay == 4 && today == 4) ||
                    (inputDay == 5 && today == 5) || (inputDay == 6 && today == 6) ||
                    (inputDay == 7 && today == 7);
        } else if (AppPreferences.weekStart.equals("sat")) {
            return (inputDay == 1 && today == 7) || (inputDay == 2 && today == 1) ||
                    (inputDay == 3 && today == 2) || (inputDay == 4 && today == 3) ||
                    (inputDay == 5 && today == 4) || (inputDay == 6 && today == 5) ||
                    (inputDay == 7 && today == 6);
        } else {
            return false;
        }
    }

    /**
     * Edit-mode click handler. It flips a cell between occupied and empty for the selected
     * subject, then writes that subject's slot list back to the database. It does nothing unless
     * addingSubject is set and a subject is selected. The view's tag must already be a
     * PositionState carrying the row and the column.
     */
    static void toggleCellSelection(TimetableFragment fragment, View view) {
        // Outside slot editing the click is ignored entirely; inside it, the selected subject and
        // a current timetable must both exist before anything changes.
        if (addingSubject) {

            PositionState cellState = null;

            // Get cell state
            if (view.getTag() instanceof PositionState) {
                cellState = (PositionState) view.getTag();
            }

            TextView selectedTextView = (TextView) view;

            Subject selectedSubject = fragment.selectedLesson;

            if (selectedSubject != null) {

                // When no current timetable is found the click changes neither the cell nor the
                // database.
                if (MainActivity.findCurrentTimetable(fragment.context) != null) {
                    // The tag's enabled flag is the only record of whether this cell holds a slot
                    // of the subject: addCell starts occupied cells at true and refreshTimetable
                    // starts placeholders at false, so the first click adds on a placeholder and
                    // removes on a subject cell.
                    if (!cellState.enabled) {
                        //enable

                        Subject subject = fragment.selectedLesson;

                        // Update cell state
                        cellState.enabled = true;
                        selectedTextView.setTag(cellState);

                        // Update cell content
                        selectedTextView.setText((subject.name + "\n" + subject.defaultLocation).trim());
                        // Colors follow addCell's rule: the subject color as background, white
                        // text on dark colors and dark grey text otherwise.
                        selectedTextView.setBackgroundColor((int) subject.colorNum);

                        boolean isDarkBg = ColorUtils.isDark((int) subject.colorNum);
                        if (isDarkBg) {
                            selectedTextView.setTextColor(Color.WHITE);
                        } else {
                            selectedTextView.setTextColor(Color.DKGRAY);
                        }

                        // Update db
                        ClassSlot classSlot = new ClassSlot();
                        // The new slot stores row and column as strings and this page as its day,
                        // the same form refreshTimetable parses back with Integer.parseInt before
                        // placing the cell.
                        classSlot.note = "";
                        classSlot.detail = "";
                        classSlot.rowText = String.valueOf(cellState.row);
                        classSlot.colText = String.valueOf(cellState.column);
                        classSlot.day = fragment.pageIndex;

                        // Slots are kept as one XML string per subject, so the whole list is
                        // parsed, extended and serialized again before the subject row is updated.
                        List<ClassSlot> classSlotList = TimetableUtils.parseSubjects(subject.xml);
                        classSlotList.add(classSlot);
                        subject.xml = TimetableUtils.subjectsToXml(classSlotList);
                        // subject and selectedLesson are the same object here, so the cached
                        // subject already carries the new XML for the next toggle.
                        fragment.selectedLesson.xml = subject.xml;

                        // A database helper is opened and closed for each toggle, so every click
                        // is stored at once.
                        TimetableDatabase dbHelper = new TimetableDatabase(fragment.context);
                        dbHelper.updateSubject(subject);
                        dbHelper.close();
                    } else {
                        //disable

                        // Update cell state
                        cellState.enabled = false;
                        selectedTextView.setTag(cellState);

                        // Update cell content
                        selectedTextView.setTag(cellState);
                        // The cell is restyled exactly like the placeholders refreshTimetable
                        // creates, so a second click on it adds the slot back.
                        selectedTextView.setBackgroundColor(Color.LTGRAY);
                        selectedTextView.setText("+");
                        selectedTextView.setGravity(Gravity.CENTER);
                        selectedTextView.setTextColor(Color.WHITE);

                        // Update db
                        Subject subject = fragment.selectedLesson;

                        List<ClassSlot> classSlotList = TimetableUtils.parseSubjects(subject.xml);
                        Iterator<ClassSlot> it = classSlotList.iterator();

                        // Every slot on this page whose row and column text match the cell is
                        // removed, so duplicates go too; slots with the same row and column on
                        // other pages are kept.
                        while (it.hasNext()) {
                            ClassSlot classSlot = it.next();
                            if (classSlot != null) {
                                if (classSlot.day != fragment.pageIndex) {
                                    continue;
                                }

                                if (classSlot.colText.equals(String.valueOf(cellState.column)) &&
                                        classSlot.rowText.equals(String.valueOf(cellState.row))) {
                                    it.remove();
                                }
                            }
                        }
                        subject.xml = TimetableUtils.subjectsToXml(classSlotList);
                        fragment.selectedLesson.xml = subject.xml;
                        TimetableDatabase dbHelper = new TimetableDatabase(fragment.context);
                        dbHelper.updateSubject(subject);
                        dbHelper.close();
                    }
                }
            }
        }
    }

    /**
     * Adds one subject cell to the grid: a RelativeLayout with a full-size TextView for the
     * subject text and a small icon pinned to the bottom-right corner, placed by the given row and
     * column specs. A row spec that spans several rows yields a merged cell. rowIndex and colIndex
     * are kept so the click handler can build a PositionState, and tag carries the subject.
     */
    private void addCell(int cellWidth, int cellHeight, GridLayout.Spec row, GridLayout.Spec col,
                         int color, String text, final CellTag tag,
                         final int rowIndex, final int colIndex,
                         int iconId, boolean isToday, int textColor) {

        // With the whiteNow preference every cell is painted white, and the subject color survives
        // only as the icon tint chosen below.
        int cellColor = color;
        if (AppPreferences.whiteNow) {
            cellColor = Color.WHITE;
        }

        GridLayout.LayoutParams params = new GridLayout.LayoutParams(row, col);
        params.width = cellWidth;
        params.height = cellHeight;
        params.setGravity(Gravity.FILL);

        RelativeLayout relativeLayout = new RelativeLayout(this.context);
        final TextView textView = new TextView(this.context);

        RelativeLayout.LayoutParams params_tv = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        params_tv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_tv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        textView.setLayoutParams(params_tv);

        textView.setBackgroundColor(cellColor);
        // The border drawable is tinted by multiplying with the cell color and then set as the
        // view's background, replacing the plain color set just above.
        Drawable border = getResources().getDrawable(R.drawable.box_border);
        border.setColorFilter(cellColor, PorterDuff.Mode.MULTIPLY);
        textView.setBackground(border);

        textView.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
        TimetableUtils.setTypefaceStyle(textView, typeface);
        textView.setText(text);
        textView.setGravity(Gravity.TOP | Gravity.LEFT);

        ImageView imageView = new ImageView(this.context);

        // Icons are not drawn while editing; an icon id that TimetableUtils cannot resolve,
        // reported as -1, also falls back to the blank image.
        if (iconId != -1 && !addingSubject) {
            int id = TimetableUtils.getIconResId(getActivity(), iconId);
            if (id != -1) {
                imageView.setImageResource(id);
            } else {
                imageView.setImageResource(R.drawable.ic_blank);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_blank);
        }

        int imgSize = iconSize;

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(imgSize, imgSize);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The float product is truncated: with gridPadding 2 the icon sits 3 px in from the bottom
        // and right edges, with gridPadding 3 it sits 4 px in.
        params1.bottomMargin = (int) (gridPadding * 1.5f);
        params1.rightMargin = (int) (gridPadding * 1.5f);
        imageView.setLayoutParams(params1);

        // Decide text color based on background luminance
        boolean isDarkBg = ColorUtils.isDark(cellColor);

        // isDark judges the background actually painted, so under whiteNow the white cell, not the
        // subject color, decides the text color.
        if (isDarkBg) {
            textView.setTextColor(Color.WHITE);
            if (AppPreferences.whiteNow) {
                imageView.setColorFilter(TimetableUtils.adjustColor(color));
            } else {
                imageView.setColorFilter(Color.WHITE);
            }
        } else {
            textView.setTextColor(Color.DKGRAY);
            if (AppPreferences.whiteNow) {
                imageView.setColorFilter(TimetableUtils.adjustColor(color));
            } else {
                imageView.setColorFilter(Color.GRAY);
            }
        }

        // -999999 means no text color was picked
        if (textColor != -999999) {
            // A picked text color overrides the defaults above: it is lightened on dark
            // backgrounds and passed through adjustColor on light ones, and the icon gets the same
            // tint as the text.
            if (isDarkBg) {
                //adjust
                textView.setTextColor(ColorUtils.lighten(textColor));
                imageView.setColorFilter(ColorUtils.lighten(textColor));
            } else {
                textView.setTextColor(TimetableUtils.adjustColor(textColor));
                imageView.setColorFilter(TimetableUtils.adjustColor(textColor));
            }
        }

        // Runs after every tint above, so the color-icon preference shows icons untinted; a
        // failure reading the preference is logged and leaves the chosen tint in place.
        try {
            if (AppPreferences.isUseColorIcon()) {
                imageView.setColorFilter(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // For example, boxFontSize 12 and fontSizeFactor 1.5 give 18 px; the size is set in raw
        // pixels because boxFontSize already came from a dimension resource in pixels.
        float fontSizePx = boxFontSize * AppPreferences.fontSizeFactor; // font size raw pixel
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx);

        textView.setTag(tag);

        // Adds bold on top of the typeface setTypefaceStyle applied, marking cells in today's day
        // column.
        if (isToday) {
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }

        // While one subject is being edited, cells of all other subjects are greyed so the
        // selected subject's cells stand out; the click handler below ignores those other cells.
        if (addingSubject) {
            if (selectedLessonId != -1) {
                Subject subject = tag.subject;
                if (subject != null) {
                    if (selectedLessonId != subject.idpk) {
                        textView.setBackgroundColor(Color.parseColor("#9E9E9E"));
                        textView.setTextColor(Color.LTGRAY);
                    }
                }
            }
        }

        // Captured for the listener, where this refers to the anonymous class.
        final TimetableFragment thisFragment = this;

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Viewing mode: the tapped subject is broadcast as EVENT_EDIT_SUBJECT, which this
                // fragment also receives in onEvent and answers by showing placeholders.
                if (!addingSubject) {
                    CellTag tag = (CellTag) v.getTag();
                    if (tag != null) {
                        Subject tappedSubject = tag.subject;
                        EventBus.getDefault().post(new MessageEvent("EVENT_EDIT_SUBJECT", tappedSubject));
                    }
                } else {
                    if (v.getTag() != null) {
                        Subject tappedSubject = selectedLesson;
                        // The subject is compared through the captured tag parameter, not the view
                        // tag, because after the first edit click the view's tag is a
                        // PositionState that carries no subject.
                        if (tappedSubject.idpk != tag.subject.idpk) {
                            return;
                        }

                        // The cell already shows a slot, so its first state is enabled;
                        // toggleCellSelection then flips it to disabled and removes the slot, and
                        // later clicks reuse the stored state and alternate.
                        if (!(v.getTag() instanceof PositionState)) {
                            // Set cell state
                            PositionState cellState = new PositionState();
                            cellState.row = rowIndex;
                            cellState.column = colIndex;
                            cellState.enabled = true;

                            textView.setTag(cellState);
                        }

                        toggleCellSelection(thisFragment, textView);
                    }
                }
            }
        });

        // The icon is added after the text, so it is drawn over it.
        relativeLayout.addView(textView);
        relativeLayout.addView(imageView);

        gridLayout.addView(relativeLayout, params);
    }

    /**
     * Returns the custom font named by fontFamily only when the buyColorFont flag is set and the
     * name is non-null and non-empty; otherwise null.
     */
    public static Typeface loadTypeface(Context ctx) {

        Typeface typeface = null;

        if (AppPreferences.buyColorFont) {
            if (AppPreferences.fontFamily != null) {
                if (!AppPreferences.fontFamily.equals("")) {
                    typeface = TimetableUtils.loadTypeface(ctx, AppPreferences.fontFamily);
                }
            }
        }

        return typeface;
    }

    /**
     * Text for the top-left corner cell. Modes 6 and 7 show fixed labels, mode 1 a localized short
     * week word, and modes 2 to 4 a letter per page, so page 2 in mode 3 shows C. Mode 2 turns
     * every page other than 0 into B; in modes 3 and 4 a page past the last letter, and any other
     * mode, keeps "Week".
     */
    public static String getDayLabel(Context context, long tableMode, final int pageIndex) {
        String dayLabel = "Week";

        switch((int) tableMode) {
            case 6:
                dayLabel = "6d";
                break;
            case 7:
                dayLabel = "7d";
                break;
            case 1:
                dayLabel = context.getString(R.string.week_short);
                break;
            case 2:
                if (pageIndex == 0) {
                    dayLabel = "A";
                } else {
                    dayLabel = "B";
                }
                break;
            case 3:
                if (pageIndex == 0) {
                    dayLabel = "A";
                } else if (pageIndex == 1) {
                    dayLabel = "B";
                } else if (pageIndex == 2) {
                    dayLabel = "C";
                }
                break;
            case 4:
                if (pageIndex == 0) {
                    dayLabel = "A";
                } else if (pageIndex == 1) {
                    dayLabel = "B";
                } else if (pageIndex == 2) {
                    dayLabel = "C";
                } else if (pageIndex == 3) {
                    dayLabel = "D";
                }
                break;
        }

        return dayLabel;
    }

    /**
     * Stacks the session column color chosen by sessionColBgColorNum under the left-label grid
     * line. A new drawable is built on each call, so no two views hold the same instance.
     */
    private LayerDrawable createCellBackground() {
        return new LayerDrawable(new Drawable[] {
                new ColorDrawable(Color.parseColor(bgColors[AppPreferences.sessionColBgColorNum])),
                getResources().getDrawable(R.drawable.left_label_gridline)
        });
    }

    /**
     * Loads color arrays and dimensions once, then updates the cell padding from preferences.
     */
    public static void initResources(Context context) {
        // The resource load is skipped once textColors is set or when no context is given;
        // dimension values are truncated to whole pixels.
        if (textColors == null &&
                context != null) {
            textColors = context.getResources().getStringArray(R.array.textColorArray);
            bgColors = context.getResources().getStringArray(R.array.bgColorArray);
            iconSize = (int) context.getResources().getDimension(R.dimen.icon_size_app);
            boxFontSize = (int) context.getResources().getDimension(R.dimen.default_box_font_size);
            firstColWidth = (int) context.getResources().getDimension(R.dimen.first_col_width);
            headerHeight = (int) context.getResources().getDimension(R.dimen.header_height);
            headerFontSize = (int) context.getResources().getDimension(R.dimen.header_font_size);
            sessionFontSize = (int) context.getResources().getDimension(R.dimen.session_font_size);
            sessionTimeTextSize = (int) context.getResources().getDimension(R.dimen.session_time_text_size);
        }

        // The padding preference is read on every call, so a changed setting applies at the next
        // onCreateView; a negative value keeps the current gridPadding.
        int newPadding = (int) AppPreferences.getInstance(context).getCellPadding();
        if (newPadding >= 0) {
            gridPadding = TimetableUtils.xdpiToPx(context, newPadding);
        }
    }

    /**
     * The page number travels as the "index" argument, which onCreate reads into pageIndex;
     * arguments let the framework recreate the fragment with the same page.
     */
    public static TimetableFragment newInstance(int index) {
        TimetableFragment f = new TimetableFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the page stays at 0.
        if (getArguments() != null) {
            pageIndex = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The static palettes must be loaded before refreshTimetable indexes them; initResources
        // takes the activity directly because the context field is only set on the next line.
        TimetableFragment.initResources(getActivity());
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_timetable, container, false);
        // A page the pager attaches again gets a new view, so the grid and header are looked up
        // in it anew.
        gridLayout = null;
        headerLayout = null;

        // When no timetable is current, refreshTimetable returns at once and the inflated layout
        // stays empty.
        refreshTimetable();

        return rootView;
    }

    // Orders slots by day, then column, then row
    public static Comparator<ClassSlot> slotComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            // Sorting by day, then column, then row puts vertically adjacent slots of one day and
            // column next to each other, which the merge pass in refreshTimetable relies on. For
            // example, day 0 column 2 rows 4 and 3 plus day 0 column 1 row 5 sort as column 1 row
            // 5, column 2 row 3, column 2 row 4. colIndex and rowIndex must be parsed before
            // sorting.
            ClassSlot target1 = (ClassSlot) o1;
            ClassSlot target2 = (ClassSlot) o2;

            if (target1.day < target2.day) {
                return -1;

            } else if (target1.day > target2.day) {
                return 1;

            } else {
                if (target1.colIndex < target2.colIndex) {
                    return -1;

                } else if (target1.colIndex > target2.colIndex) {
                    return 1;

                } else {
                    if (target1.rowIndex < target2.rowIndex) {
                        return -1;

                    } else if (target1.rowIndex > target2.rowIndex) {
                        return 1;

                    } else {
                        return 0;
                    }
                }
            }
        }
    };

    /**
     * Every edit-mode change in onEvent goes through here: it sets whether placeholders are drawn
     * and which subject stays highlighted, then rebuilds the page.
     */
    private void setEditState(boolean editing, int courseId) {
        showEmptyCells = editing;
        selectedLessonId = courseId;

        refreshTimetable();
    }

    /**
     * Short weekday formatter for the default locale, created on first use and reused on later
     * refreshes.
     */
    private SimpleDateFormat dayFormat;

    /**
     * Rebuilds the whole page. Header and grid views are cleared and recreated from the current
     * timetable and the database. It does nothing when there is no current timetable. The views
     * are looked up once per page view and reused on later refreshes.
     */
    public void refreshTimetable() {
        final Timetable timetable = MainActivity.findCurrentTimetable(context);
        if (timetable == null) return;

        // Clearing children instead of inflating again lets later refreshes reuse the same grid
        // and header; the first refresh after onCreateView looks them up in the new root view.
        if (gridLayout != null) {
            gridLayout.removeAllViews();
        }
        else {
            gridLayout = rootView.findViewById(R.id.gridlayout);
        }

        if (headerLayout != null) {
            headerLayout.removeAllViews();
        }

        if (headerLayout == null) {
            headerLayout = rootView.findViewById(R.id.dynamicHeaderLayout);
        }

        headerToBodySplitterView = rootView.findViewById(R.id.headerToBodySplitter);
        headerSplitterView = rootView.findViewById(R.id.headerSplitter);

        headerToBodySplitterView.setVisibility(View.GONE);

        // Screen size
        Point screenSize = new Point();
        // Without an activity the point stays at 0 by 0, so widths and heights below start from
        // zero.
        if (getActivity() != null) {
            Display d = getActivity().getWindowManager().getDefaultDisplay();
            d.getSize(screenSize);
        }

        // colNum is the number of day columns and rowNum the number of sessions.
        final int dayCount = (int) timetable.colNum;
        final int rowCount = (int) timetable.rowNum;
        // Grid row 0 holds the width spacers, so session rows run from 1 to rowCount. For example,
        // 8 sessions give gridRowCount 9.
        int gridRowCount = rowCount + 1;

        int firstColWidth = TimetableFragment.firstColWidth;
        int headerHeight = TimetableFragment.headerHeight;

        String sessionSlotsString = timetable.rowLabelXml;

        // One entry past gridRowCount is allocated, so labels run from index 0 to rowCount + 1;
        // with 8 sessions the array has 10 entries.
        slotLabels = new String[gridRowCount + 1];
        String blank = "";

        for (int i = 0; i != slotLabels.length; i++) {
            // Start with empty labels
            slotLabels[i] = blank;
        }

        ArrayList<TimeLabelEntry> timeLabelEntryList = TimetableUtils.parseSessions(sessionSlotsString);

        // Parsed entry i labels session i + 1, and entries past the array end are ignored. An hour
        // or minute of -1 marks an unset time and gives a blank label; otherwise hour and minute
        // pass through twoDigits and are joined with a colon.
        for (int i = 0; i != timeLabelEntryList.size(); i++) {
            if (i + 1 >= slotLabels.length) {
                continue;
            }

            if (timeLabelEntryList.get(i).hour == -1 || timeLabelEntryList.get(i).minute == -1) {
                slotLabels[i + 1] = "";
            } else {
                slotLabels[i + 1] = TimetableUtils.twoDigits(timeLabelEntryList.get(i).hour) + ":" + TimetableUtils.twoDigits(timeLabelEntryList.get(i).minute);
            }
        }

        int tableWidth = screenSize.x; // screen width
        int tableHeight = screenSize.y; // screen height

        FragmentActivity activity = getActivity();
        // Fixed allowances in dp: 25 for the status bar unless the app is full screen, 63 for the
        // action bar and 30 for the tab strip.
        int statusBarHeight = !AppPreferences.fullScreen ? TimetableUtils.xdpiToPx(activity, 25) : 0;
        int actionBarHeight = TimetableUtils.xdpiToPx(getActivity(), 63);
        int tabLayoutHeight = TimetableUtils.xdpiToPx(context, 30);
        int adHeight = 0;

        // The tab layout is hidden in table modes 1, 6 and 7
        tabLayoutHeight = timetable.modeNum == 6 ||
                timetable.modeNum == 7 ||
                timetable.modeNum == 1 ? 0 : AppPreferences.showTab ? tabLayoutHeight : 0;

        // Start calculating available height for the table
        boolean tablet = TimetableUtils.isTablet(getActivity());
        landscape = tablet;

        // The ad area's height counts only while no ad is loading and the ad layout is visible
        // with layout params; a failure looking it up, such as the host activity not being a
        // MainActivity, is logged and leaves the height at 0.
        boolean loadingAd = MainActivity.isLoadingAd(context, landscape);

        if (!loadingAd) {
            try {
                MainActivity mainActivity = (MainActivity) getActivity();

                if (mainActivity != null) {
                    RelativeLayout adRelativeLayout = mainActivity.findViewById(R.id.adRelativeLayout);

                    if (adRelativeLayout != null &&
                            adRelativeLayout.getVisibility() == View.VISIBLE &&
                            adRelativeLayout.getLayoutParams() != null) {
                        adHeight = adRelativeLayout.getLayoutParams().height;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // Any one of the three purchase flags removes the ad allowance.
        if (AppPreferences.buyRemoveAd) {
            adHeight = 0;
        }

        if (AppPreferences.buyColorFont) {
            adHeight = 0;
        }

        if (AppPreferences.buyFullIcon) {
            adHeight = 0;
        }

        // Screen height minus status bar, action bar, header row, tab strip and ad area is what
        // the session rows share.
        int availableHeight = tableHeight - (statusBarHeight +
                (actionBarHeight) +
                (headerHeight) +
                tabLayoutHeight +
                adHeight);

        typeface = loadTypeface(context);

        int cellMinHeight = TimetableUtils.xdpiToPx(context, 40);
        // Example: a 2000 px screen with status 75, action bar 189, header 105, tabs 90 and no ad
        // leaves 1541 px; with 8 sessions each row gets 192 px.
        int cellHeight = (int) (availableHeight / (double) rowCount);

        // With many sessions the quotient drops below 40 dp; the floor then wins and the rows
        // together exceed availableHeight.
        if (cellHeight < cellMinHeight) {
            cellHeight = cellMinHeight;
        }

        // Set column specifications
        GridLayout.Spec[] colSpecs = new GridLayout.Spec[dayCount + 1];
        // Column 0 is the session label column and columns 1 to dayCount are days, so a slot's
        // column number is used directly as the spec index.
        for (int i = 0; i != dayCount + 1; i++) {
            colSpecs[i] = GridLayout.spec(i);
        }

        // Set row specifications
        GridLayout.Spec[] rowSpecs = new GridLayout.Spec[gridRowCount + 1];
        // Row 0 holds the width spacers and rows 1 to rowCount the sessions, so a slot's row
        // number is used directly as the spec index.
        for (int i = 0; i != gridRowCount + 1; i++) {
            rowSpecs[i] = GridLayout.spec(i);
        }

        // Prepare to render day blocks
        GridLayout.Spec targetDaySpec = GridLayout.spec(0, dayCount + 1);

        long tableMode = timetable.modeNum;
        final int pageIndex = this.pageIndex;

        LinearLayout.LayoutParams dayLabelParams = new LinearLayout.LayoutParams(firstColWidth, headerHeight);

        // Day columns share the width left after the label column, rounded down: 1080 px with a
        // 150 px label column and 5 days gives 186 px each.
        int cellWidth = (int) (((double) tableWidth - firstColWidth) / (double) dayCount);

        TextView dayText = new TextView(context);

        dayText.setLayoutParams(dayLabelParams);

        // The weekday labels use the week-header palette entry, while the corner cell uses
        // createCellBackground so it matches the session column beneath it.
        int dayLabelBgColor = Color.parseColor(bgColors[AppPreferences.weekHeaderBgColorNum]);
        LayerDrawable dayLabelDrawable = createCellBackground();

        final String dayLabel = getDayLabel(context, tableMode, pageIndex);
        dayText.setText(dayLabel);

        dayText.setBackground(dayLabelDrawable);
        TimetableUtils.setTypefaceStyle(dayText, typeface);
        dayText.setTypeface(this.typeface, Typeface.BOLD);

        dayText.setGravity(Gravity.CENTER);

        // Modes 2 to 4, whose corner label names the page, get a bold red label; other modes a
        // plain grey one.
        if (tableMode == 2 || tableMode == 3 || tableMode == 4) {
            dayText.setTypeface(dayText.getTypeface(), Typeface.BOLD);
            dayText.setTextColor(Color.RED);
        } else {
            dayText.setTypeface(dayText.getTypeface(), Typeface.NORMAL);
            dayText.setTextColor(Color.GRAY);
        }

        dayText.setOnClickListener(new DayLabelClickListener(this, tableMode));

        // Add day text view into the header layout
        headerLayout.addView(dayText, dayLabelParams);

        // Modes 1 to 4 take weekday names from the week-start-aware arrays and get today
        // highlighting; other modes show dayArr entries by position without highlighting.
        boolean translateWeekdays = tableMode == 1 ||
                tableMode == 2 ||
                tableMode == 3 ||
                tableMode == 4;

        // Prepare a list of week day name
        String[] enWeekdayArr = context.getResources().getStringArray(R.array.dayArr);
        String[] weekdayArr = context.getResources().getStringArray(R.array.weekdayArr);

        if (AppPreferences.weekStart.equals("sun")) {
            weekdayArr = context.getResources().getStringArray(R.array.weekdayArrStartSunday);
        } else if (AppPreferences.weekStart.equals("sat")) {
            weekdayArr = context.getResources().getStringArray(R.array.weekdayArrStartSaturday);
        }

        // Render weekday headers
        Calendar calendar = Calendar.getInstance();
        int todayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String languageCode = TimetableUtils.getLanguageCode();

        int modifiedDayWidth = cellWidth;

        // One header label per day column, added after the corner cell so header positions line up
        // with grid columns 1 to dayCount.
        for (int i = 0; i != dayCount; i++) {
            boolean today = false;

            // The last column gets one extra dp
            if (i == dayCount - 1) {
                modifiedDayWidth = modifiedDayWidth + (int) Math.ceil(TimetableUtils.dpToPx(context, 1.0f));
            }

            LinearLayout.LayoutParams dayLabelParams2 = new LinearLayout.LayoutParams(
                    modifiedDayWidth, LinearLayout.LayoutParams.MATCH_PARENT);

            TextView dayLabelText = new TextView(context);

            dayLabelText.setGravity(Gravity.CENTER);

            dayLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerFontSize);

            dayLabelText.setLayoutParams(dayLabelParams2);

            if (translateWeekdays) {
                // The Chinese weekday array is used as is, and today is found with the same column
                // mapping as isToday, shifted to a 0-based index.
                if (AppPreferences.isChineseLocale) {
                    dayLabelText.setText(weekdayArr[i]);

                    if (AppPreferences.weekStart.equals("mon") || AppPreferences.weekStart.equals("")) {
                        if (i == 6 && todayOfWeek == 1) {
                            today = true;
                        } else if (i == 0 && todayOfWeek == 2) {
                            today = true;
                        } else if (i == 1 && todayOfWeek == 3) {
                            today = true;
                        } else if (i == 2 && todayOfWeek == 4) {
                            today = true;
                        } else if (i == 3 && todayOfWeek == 5) {
                            today = true;
                        } else if (i == 4 && todayOfWeek == 6) {
                            today = true;
                        } else if (i == 5 && todayOfWeek == 7) {
                            today = true;
                        }
                    } else if (AppPreferences.weekStart.equals("sun")) {
                        if (i == 0 && todayOfWeek == 1) {
                            today = true;
                        } else if (i == 1 && todayOfWeek == 2) {
                            today = true;
                        } else if (i == 2 && todayOfWeek == 3) {
                            today = true;
                        } else if (i == 3 && todayOfWeek == 4) {
                            today = true;
                        } else if (i == 4 && todayOfWeek == 5) {
                            today = true;
                        } else if (i == 5 && todayOfWeek == 6) {
                            today = true;
                        } else if (i == 6 && todayOfWeek == 7) {
                            today = true;
                        }
                    } else if (AppPreferences.weekStart.equals("sat")) {
                        if (i == 0 && todayOfWeek == 7) {
                            today = true;
                        } else if (i == 1 && todayOfWeek == 1) {
                            today = true;
                        } else if (i == 2 && todayOfWeek == 2) {
                            today = true;
                        } else if (i == 3 && todayOfWeek == 3) {
                            today = true;
                        } else if (i == 4 && todayOfWeek == 4) {
                            today = true;
                        } else if (i == 5 && todayOfWeek == 5) {
                            today = true;
                        } else if (i == 6 && todayOfWeek == 6) {
                            today = true;
                        }
                    }
                } else {
                    // Other locales move the calendar to the weekday of column i within the
                    // current week; only the weekday matters, since it is compared with
                    // todayOfWeek and formatted as a short name.
                    if (AppPreferences.weekStart.equals("mon") || AppPreferences.weekStart.equals("")) {
                        if (i == 0) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        } else if (i == 1) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                        } else if (i == 2) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                        } else if (i == 3) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                        } else if (i == 4) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                        } else if (i == 5) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        } else if (i == 6) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        }
                    } else if (AppPreferences.weekStart.equals("sun")) {
                        if (i == 0) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        } else if (i == 1) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        } else if (i == 2) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                        } else if (i == 3) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                        } else if (i == 4) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                        } else if (i == 5) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                        } else if (i == 6) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        }
                    } else if (AppPreferences.weekStart.equals("sat")) {
                        if (i == 0) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        } else if (i == 1) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        } else if (i == 2) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        } else if (i == 3) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                        } else if (i == 4) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                        } else if (i == 5) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                        } else if (i == 6) {
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                        }
                    }

                    if (calendar.get(Calendar.DAY_OF_WEEK) == todayOfWeek) {
                        today = true;
                    }

                    // English uses the resource names; other languages format the calendar's
                    // weekday with pattern "E", a short day name in the device locale.
                    if (languageCode.equals("en")) {
                        dayLabelText.setText(weekdayArr[i]);
                    } else {
                        if (dayFormat == null) {
                            dayFormat = new SimpleDateFormat("E", Locale.getDefault());
                        }

                        dayLabelText.setText(dayFormat.format(calendar.getTime()));
                    }
                }
            } else {
                dayLabelText.setText(enWeekdayArr[i]);
            }

            dayLabelText.setBackgroundColor(dayLabelBgColor);
            dayLabelText.setTextColor(Color.parseColor(textColors[AppPreferences.weekHeaderTextColorNum]));
            dayLabelText.setTypeface(typeface);

            // Today's label replaces the palette colors with black bold text on the today
            // background color.
            if (today) {
                dayLabelText.setTextColor(Color.BLACK);
                dayLabelText.setTypeface(typeface, Typeface.BOLD);
                dayLabelText.setBackgroundColor(Color.parseColor(bgColors[AppPreferences.weekHeaderTodayBgColorNum]));
            }

            dayLabelText.setOnClickListener(new OptionsMenuClickListener(this));

            // Sunday turns red in modes 1 to 4; this runs after the today styling, so a Sunday
            // that is today keeps red text. With a Saturday start Sunday is the second column,
            // index 1.
            if (translateWeekdays) {
                boolean isSunday = false;

                if (AppPreferences.weekStart.equals("") || AppPreferences.weekStart.equals("mon")) {
                    if (i == 6) {
                        isSunday = true;
                    }
                } else if (AppPreferences.weekStart.equals("sun")) {
                    if (i == 0) {
                        isSunday = true;
                    }
                } else if (AppPreferences.weekStart.equals("sat")) {
                    if (i == 1) {
                        isSunday = true;
                    }
                }

                if (isSunday) {
                    dayLabelText.setTextColor(Color.RED);
                }
            }

            headerLayout.addView(dayLabelText, dayLabelParams2);
        }

        Color.parseColor("#EEEEEE");

        // Starting building the basic table
        gridLayout.setColumnCount(dayCount + 1);
        // The extra row 0 and column 0 make the grid one larger than the session and day counts.
        gridLayout.setRowCount(gridRowCount);

        // Create labels of slot indices (1, 2, ...) and the time slot layout
        for (int i = 1; i != gridRowCount; i++) {
            // Each session row first gets a background strip spanning every column, from 0 through
            // dayCount, then the label column on top of it, both cellHeight tall.
            GridLayout.LayoutParams params2 = new GridLayout.LayoutParams(rowSpecs[i], targetDaySpec);
            params2.width = tableWidth;
            params2.height = cellHeight;
            params2.topMargin = 0;
            params2.setGravity(Gravity.FILL);

            TextView line = new TextView(context);
            line.setLayoutParams(params2);

            // Set drawable for each grid row
            Drawable background = new ColorDrawable(Color.parseColor(bgColors[AppPreferences.mainBgColorNum]));
            Drawable border = getResources().getDrawable(R.drawable.gridline);

            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, border});

            line.setBackground(layerDrawable);

            // Add row background to grid layout
            line.setGravity(Gravity.CENTER);
            gridLayout.addView(line, params2);

            // Add text view for slot label and the label view for the slot

            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpecs[i], colSpecs[0]);

            params.width = firstColWidth;
            params.height = cellHeight;
            params.topMargin = 0;
            params.setGravity(Gravity.FILL);

            // The label is the 1-based session number, which equals the grid row.
            String label = i + "";
            String timeText = slotLabels[i];
            if (!AppPreferences.showTime) {
                timeText = "";
            }

            LinearLayout columnLayout = new LinearLayout(context);
            columnLayout.setOrientation(LinearLayout.VERTICAL);
            columnLayout.setGravity(Gravity.CENTER);

            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sessionFontSize);
            tv.setSingleLine(true);
            tv.setTextColor(Color.parseColor(textColors[AppPreferences.sessionColTextColorNum]));
            tv.setGravity(Gravity.CENTER);

            tv.setText(label);
            TimetableUtils.setTypefaceStyle(tv, typeface);

            TextView timeTextView = new TextView(context);
            timeTextView.setTextColor(Color.parseColor(textColors[AppPreferences.sessionColTimeLabelColorNum]));
            timeTextView.setGravity(Gravity.CENTER);
            timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sessionTimeTextSize);

            timeTextView.setText(timeText);
            timeTextView.setSingleLine(true);
            timeTextView.setEllipsize(TextUtils.TruncateAt.END);

            TimetableUtils.setTypefaceStyle(timeTextView, typeface);

            // An empty or null time hides the time view, leaving only the session number centered
            // in the column.
            if (timeText == null) {
                timeTextView.setVisibility(View.GONE);
            } else if (timeText.equals("")) {
                timeTextView.setVisibility(View.GONE);
            } else {
                timeTextView.setVisibility(View.VISIBLE);
            }

            timeTextView.setOnClickListener(new SessionTimeClickListener(this));

            tv.setOnClickListener(new SessionNumberClickListener(this));

            columnLayout.setBackground(createCellBackground());

            columnLayout.addView(timeTextView);
            columnLayout.addView(tv);

            gridLayout.addView(columnLayout, params);
        }

        // Zero-height spacers in row 0 fix the column widths
        for (int k = 0; k != dayCount + 1; k++) {
            // A column with no subject cells would otherwise have nothing to size it; these
            // spacers give every column its width.
            if (k == 0) {
                GridLayout.LayoutParams bParams = new GridLayout.LayoutParams(rowSpecs[0], colSpecs[k]);
                bParams.width = firstColWidth;
                bParams.height = 0;

                Space dt = new Space(context);
                gridLayout.addView(dt, bParams);
            } else {
                GridLayout.LayoutParams bParams = new GridLayout.LayoutParams(rowSpecs[0], colSpecs[k]);
                bParams.width = cellWidth;
                bParams.height = 0;

                Space dt = new Space(context);
                gridLayout.addView(dt, bParams);
            }
        }

        // Populate empty cells to allow adding subject
        if (showEmptyCells) {

            // Attach click listeners each cell
            for (int i = 1; i != gridRowCount; i++) {

                for (int j = 1; j != dayCount + 1; j++) {

                    // Placeholders are added before subject cells, so where a subject slot
                    // occupies a position, its cell, added later, is drawn over the placeholder.
                    GridLayout.LayoutParams params1 = new GridLayout.LayoutParams(rowSpecs[i], colSpecs[j]);
                    params1.width = cellWidth;
                    params1.height = cellHeight;
                    params1.setGravity(Gravity.FILL);

                    TextView tv = new TextView(context);

                    // Set view state

                    PositionState cellState = new PositionState();
                    // enabled false marks the position as free, so toggleCellSelection turns the
                    // first click into a new slot.
                    cellState.row = i;
                    cellState.column = j;
                    cellState.enabled = false;

                    tv.setTag(cellState);

                    tv.setLayoutParams(params1);
                    tv.setBackgroundColor(Color.LTGRAY);
                    tv.setText("+");
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(Color.WHITE);
                    tv.setTextSize(12);

                    tv.setOnClickListener(new EmptyCellClickListener(this));

                    gridLayout.addView(tv, params1);
                }
            }
        }

        // Now, Let's render subjects
        TimetableDatabase dbHelper = new TimetableDatabase(context);
        // The helper is closed before rendering; everything after works on the returned list.
        List<Subject> subjects = dbHelper.getSubjectsByTimetable(timetable.idpk);

        dbHelper.close();

        for (int i = 0; i != subjects.size(); i++) {

            Subject subject = subjects.get(i);
            String subjectSlotsInfo = subject.xml;
            String iconInfo = subject.infoXml;

            List<ClassSlot> subjectSlotList = TimetableUtils.parseSubjects(subjectSlotsInfo);
            // Parse the row and column indices
            for (int j = 0; j != subjectSlotList.size(); j++) {
                ClassSlot slot = subjectSlotList.get(j);
                // The text indices are parsed into ints for sorting and merging; the spec lookups
                // further down parse rowText and colText again.
                slot.rowIndex = Integer.parseInt(slot.rowText);
                slot.colIndex = Integer.parseInt(slot.colText);
            }

            // Sort the slot list first
            Collections.sort(subjectSlotList, slotComparator);

            // Try merging slots to prepare for creating span cells
            if (subjectSlotList.size() >= 1) {
                // Walks consecutive pairs of the sorted list. For slots in rows 2, 3 and 4 of one
                // day and column: at j 0 the row-2 slot becomes the head of group 0 and the row-3
                // slot is hidden; at j 1 the row-3 slot already belongs to group 0, so the head's
                // spanCount grows again and the row-4 slot is hidden. Each hidden follower adds
                // one to its head's spanCount.
                for (int j = 0; j != subjectSlotList.size() - 1; j++) {

                    ClassSlot slot1 = subjectSlotList.get(j);
                    ClassSlot slot2 = subjectSlotList.get(j + 1);

                    // Make sure the week page and the day are same and the two slots are vertically
                    // adjacent to each other
                    if (slot1.day == slot2.day && slot1.colIndex == slot2.colIndex &&
                            slot1.rowIndex + 1 == slot2.rowIndex) {

                        // The two slots are adjacent vertically and the day are equal
                        if (slot1.groupIndex == -1) {
                            slot1.isSpanHead = true;
                            slot1.groupIndex = j;
                            slot1.spanCount++;

                            slot2.groupIndex = j;
                            slot2.isHidden = true;
                        } else {
                            // groupIndex is a position in this sorted list, so it stays valid only
                            // because the list is not reordered after this pass.
                            int firstSlotIndex = slot1.groupIndex;
                            ClassSlot firstSlot = subjectSlotList.get(firstSlotIndex);
                            firstSlot.spanCount++;

                            slot2.groupIndex = firstSlotIndex;
                            slot2.isHidden = true;
                        }
                    }
                }
            }

            for (int j = 0; j != subjectSlotList.size(); j++) {

                try {
                    ClassSlot slot = subjectSlotList.get(j);
                    // Slots whose day differs from this page belong to another page and are not
                    // drawn here.
                    boolean onPage = (slot.day == this.pageIndex);

                    if (onPage) {

                        // Skip hidden cell
                        if (!addingSubject && slot.isHidden) {
                            continue;
                        }

                        // Populate values for cell
                        int textColor = -1;

                        if (subject.name == null) {
                            subject.name = "";
                        }

                        if (subject.defaultLocation == null) {
                            subject.defaultLocation = "";
                        }

                        // A slot's own note replaces the subject's default location on the second
                        // line; trim removes the line break when that second part is empty.
                        String note;
                        if ("".equals(slot.note)) {
                            note = (subject.name + "\n" + subject.defaultLocation).trim();
                        }
                        else {
                            note = (subject.name + "\n" + slot.note).trim();
                        }

                        CellTag tag = new CellTag();
                        tag.subject = subject;

                        int cellColor = (int) subject.colorNum;

                        // The icon info string supplies both the icon index and the optional text
                        // color.
                        IconColor iconColor = TimetableUtils.parseIconInfo(iconInfo);

                        // -999999 means no text color was picked; addCell then picks white or dark
                        // grey text by the cell colour.
                        textColor = iconColor.color;

                        // slot.colIndex is the 1-based day column that isToday expects.
                        boolean today = isToday(slot.colIndex, (int) tableMode);

                        // In edit mode every slot gets its own one-row cell, hidden followers
                        // included, so each one can be toggled on its own.
                        if (addingSubject) {
                            addCell(cellWidth, cellHeight, rowSpecs[Integer.parseInt(slot.rowText)],
                                    colSpecs[Integer.parseInt(slot.colText)], cellColor, note, tag,
                                    slot.rowIndex, slot.colIndex, iconColor.iconIndex,
                                    today, textColor);
                        } else {
                            if (slot.isSpanHead) {
                                // The head spans itself plus its hidden followers: a spanCount of
                                // 2 covers three rows starting at rowIndex.
                                GridLayout.Spec rowSpec = GridLayout.spec(slot.rowIndex, slot.spanCount + 1);
                                addCell(cellWidth, cellHeight, rowSpec, colSpecs[Integer.parseInt(slot.colText)], cellColor, note, tag,
                                        slot.rowIndex, slot.colIndex, iconColor.iconIndex,
                                        today, textColor);
                            } else {
                                addCell(cellWidth, cellHeight, rowSpecs[Integer.parseInt(slot.rowText)],
                                        colSpecs[Integer.parseInt(slot.colText)], cellColor, note, tag,
                                        slot.rowIndex, slot.colIndex, iconColor.iconIndex,
                                        today, textColor);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // An exception for one slot, such as a column past the table's day count
                    // failing the colSpecs lookup, skips only that slot while the rest still
                    // render.
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * Opens the time label screen with request code 0, only while attached to an activity.
     */
    public void openTimeLabelActivity() {
        if (getActivity() != null) {
            Intent i = new Intent();
            i.setClass(context, TimeLabelActivity.class);
            startActivityForResultSafely(getActivity(), i, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so stopped pages receive no events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Receives each MessageEvent posted while the fragment is started; the name picks the action
     * and data carries a SubjectDraft or a Subject depending on it. Nothing happens while detached
     * from an activity, and most handled events end in setEditState, which rebuilds the page.
     */
    public void onEvent(MessageEvent action) {
        final Context context = getActivity();
        if (context != null) {

            // The pager keeps the next page started too, so only the page on screen inserts the
            // new subject; otherwise each started page would add its own copy.
            if (action.name.equals("EVENT_ADD_SUBJECT") && isResumed()) {
                // Activate click listeners for table view
                addingSubject = true;
                pendingSubject = null;

                // Retrieve pending subject
                pendingSubject = (SubjectDraft) action.data;

                Timetable timetable = MainActivity.findCurrentTimetable(context);

                if (timetable != null) {

                    // Firstly, create a new subject
                    TimetableDatabase dbHelper = new TimetableDatabase(context);
                    // The new subject starts with no slots and modifyDate "0"; the id returned by
                    // the insert is kept so later toggles update this row.
                    Subject newSubject = new Subject();
                    newSubject.timetableIdfk = timetable.idpk;

                    newSubject.name = pendingSubject.name;
                    newSubject.defaultLocation = pendingSubject.location;
                    newSubject.instructor = pendingSubject.instructor;

                    newSubject.infoXml = pendingSubject.iconInfo;

                    newSubject.xml = "";
                    newSubject.modifyDate = "0";
                    newSubject.colorNum = pendingSubject.bgColor;

                    // Add the subject into current database
                    long subjectId = dbHelper.insertSubject(newSubject);
                    newSubject.idpk = (int) subjectId;

                    selectedLesson = newSubject;

                    dbHelper.close();

                    // The toast asks the user to pick time slots, which the redraw below makes
                    // clickable.
                    Toast.makeText(context, context.getString(R.string.please_select_time_slot), Toast.LENGTH_SHORT).show();

                    // Redraw the table in edit mode for the new subject
                    setEditState(true, newSubject.idpk);
                }

            } else if (action.name.equals("EVENT_DISMISS_ADD_SUBJECT")) {
                // Only pages currently showing placeholders leave edit mode; other pages are not
                // redrawn.
                if (showEmptyCells) {
                    addingSubject = false;
                    setEditState(false, -1);
                }
            } else if (action.name.equals("EVENT_MENU_PRESS")) {
            } else if (action.name.equals("EVENT_EDIT_SUBJECT")) {
                // Shows placeholders with no subject selected, so nothing is greyed; addingSubject
                // is not changed here.
                setEditState(true, -1);
            } else if (action.name.equals("EVENT_EDIT_SUBJECT_FINISH")) {
                addingSubject = false;
                setEditState(false, -1);
            } else if (action.name.equals("EVENT_EDIT_SUBJECT_SCHEDULE")) {
                // Enters slot editing for the existing subject carried in data; its cells keep
                // their color and all others are greyed.
                addingSubject = true;

                selectedLesson = (Subject) action.data;
                setEditState(true, selectedLesson.idpk);
            } else if (action.name.equals("EVENT_DELETE_SUBJECT")) {
                // The local variable shadows the field; the field itself is cleared after the row
                // is deleted.
                Subject selectedLesson = (Subject) action.data;

                if (selectedLesson != null) {
                    TimetableDatabase dbHelper = new TimetableDatabase(getActivity().getApplicationContext());
                    dbHelper.deleteSubject(selectedLesson);
                    dbHelper.close();

                    this.selectedLesson = null;
                }

                addingSubject = false;
                setEditState(false, -1);
            } else if (action.name.equals("EVENT_REFRESH_CURRENT_TIMETABLE_FRAGMENT")) {
                // Re-reads the current timetable into MainActivity's static copy before redrawing
                // in viewing mode.
                MainActivity.currentTimetable = MainActivity.findCurrentTimetable(context);
                addingSubject = false;
                setEditState(false, -1);
            }
        }
    }

    @Override
    public void onPause() {
        // Leaving the page ends slot editing on every page: the static flag is cleared, and the
        // dismiss event also reaches this fragment because it stays registered until onStop.
        addingSubject = false;
        EventBus.getDefault().post(new MessageEvent("EVENT_DISMISS_ADD_SUBJECT", null));
        super.onPause();
    }

    /**
     * Starts the activity for a result after logging a fixed message; a null intent is ignored,
     * while the activity must be non-null.
     */
    public static void startActivityForResultSafely(FragmentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
