/*
 * Edits one timetable's row and column counts, its mode, and the start time of each row, called a
 * session. onCreate loads the timetable from the "timetableId" extra or falls back to the current
 * one, wires listeners that reach the static dialog helpers, and builds the session list from the
 * stored row-label XML, padded up to the row count. The adapter, the time picker and its listener
 * all work on the shared sessions and settings fields. onPause writes the sessions back as XML,
 * updates the database and refreshes the widgets, so edits persist each time the screen leaves the
 * foreground.
 */
package info.selmevia.timetable;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class TimeLabelActivity extends BaseActivity {
    /**
     * Entries parsed from the timetable's row-label XML, sorted by id and padded to rowNum in
     * onCreate; getCount and getView read this field directly rather than the adapter's copy of
     * the reference.
     */
    ArrayList<TimeLabelEntry> sessions = new ArrayList<>();
    /**
     * The timetable being edited; replaced by a fresh load in onCreate and in each dialog helper,
     * and null when none loads, in which case the count listeners, the list and the save are
     * skipped.
     */
    Timetable settings = null;

    private ListView listView;
    SessionAdapter adapter;

    /**
     * Sorts ascending by id, so index i holds the i-th session, which the default-time code relies
     * on when it reads index i - 1.
     */
    public static Comparator<TimeLabelEntry> SESSION_ORDER = new Comparator<TimeLabelEntry>() {
        @Override
        public int compare(TimeLabelEntry first, TimeLabelEntry second) {
            return first.id > second.id ? 1 : first.id < second.id ? -1 : 0;
        }
    };

    private ImageView modeImage;
    private TextView rowDescText, colDescText;
    private TextView rowCountText, colCountText;
    private TextView modeText;
    private ImageView rowIcon, colIcon;


    /**
     * Sets the entry's time to 55 minutes after the previous session, if that one has a time.
     */
    public static void applyDefaultSessionTime(int i, TimeLabelEntry timeLabelEntry, ArrayList<TimeLabelEntry> arrayList) {
        // Index 0 has no previous session and a null list has nothing to read, so in both cases
        // the entry keeps its time.
        if (i != 0 && arrayList != null) {
            int previousHour = arrayList.get(i - 1).hour;
            int previousMinute = arrayList.get(i - 1).minute;
            // -1 marks an unset hour or minute; only a fully set previous time yields a default,
            // e.g. 08:30 gives 09:25.
            if (previousHour != -1 && previousMinute != -1) {
                Calendar instance = Calendar.getInstance();
                instance.set(Calendar.HOUR_OF_DAY, previousHour);
                instance.set(Calendar.MINUTE, previousMinute);
                instance.set(Calendar.SECOND, 0);
                instance.set(Calendar.MILLISECOND, 0);
                // Calendar.add carries the minutes into the hour and day, so 23:30 plus 55 minutes
                // reads back as 00:25.
                instance.add(Calendar.MINUTE, 55);
                timeLabelEntry.hour = instance.get(Calendar.HOUR_OF_DAY);
                timeLabelEntry.minute = instance.get(Calendar.MINUTE);
            }
        }
    }

    /**
     * Inner class representing a holder for sessions display
     */
    static class SessionViewHolder {
        public TextView nameText;
        public TextView timeText;
        public ImageView imageView;

        /**
         * Looks up the three row views once per inflated row, so getView can reuse them through
         * the row's tag.
         */
        public SessionViewHolder(View view) {
            nameText = view.findViewById(R.id.tvName);
            timeText = view.findViewById(R.id.tvTime);
            imageView = view.findViewById(R.id.image);
        }

    }

    /**
     * Adapter over the sessions field that shows no more rows than the edited timetable has.
     */
    class SessionAdapter extends ArrayAdapter<TimeLabelEntry> {
        Context context;
        int layoutResId;

        public SessionAdapter(Context context, int resource) {
            super(context, resource, sessions);
            this.context = context;
            this.layoutResId = resource;
        }

        @Override
        public int getCount() {
            int count = 0;
            // A null list shows no rows instead of failing.
            if (sessions == null) {
                return count;
            } else {
                Timetable timetable = settings;
                // Only the edited timetable's row count is shown when the list is longer, e.g. 10
                // sessions with 8 rows shows 8.
                if (timetable != null && timetable.rowNum < sessions.size()) {
                    count = (int) timetable.rowNum;
                } else {
                    count = sessions.size();
                }
            }

            return count;
        }

        /**
         * Shows the session number and its start time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            SessionViewHolder holder = null;

            // A row is inflated only when the list offers no recycled view; recycled views already
            // carry their holder as tag.
            if (row == null) {
                row = View.inflate(getContext(), layoutResId, null);
                holder = new SessionViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (SessionViewHolder) row.getTag();
            }

            // getCount never exceeds sessions.size(), so position always indexes an existing
            // entry.
            TimeLabelEntry session = sessions.get(position);

            // Ids are zero-based, so id 0 is shown as session 1.
            holder.nameText.setText(context.getString(R.string.session, session.id + 1));
            String timeS = "";
            // Only both parts at -1 count as unset, which leaves the time cell empty.
            if (session.hour == -1 && session.minute == -1) {
                timeS = "";
            } else {
                timeS = TimetableUtils.twoDigits(session.hour) + ":" + TimetableUtils.twoDigits(session.minute);
            }

            holder.timeText.setText(timeS);


            return row;
        }
    }

    /**
     * Chooses which timetable this screen edits; every path, including a failure while reading,
     * falls back to the current timetable when no id is given.
     */
    final Timetable loadSettings() {
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getIntExtra("timetableId", -1) == -1) {
                return MainActivity.findCurrentTimetable(this.context);
            }
            if (intent == null || intent.getIntExtra("timetableId", -1) == -1) {
                return MainActivity.findCurrentTimetable(this.context);
            }
            // Loads the timetable by id and closes the database helper before returning it.
            int intExtra = intent.getIntExtra("timetableId", -1);
            TimetableDatabase timetableDbHelper = new TimetableDatabase(this.context);
            Timetable timetable = timetableDbHelper.getTimetable(intExtra);
            timetableDbHelper.close();
            return timetable;
        } catch (Exception e) {
            e.printStackTrace();
            return MainActivity.findCurrentTimetable(this.context);
        }
    }

    /**
     * Offers the timetable modes as a single-choice dialog with the current mode preselected.
     */
    static void showModeDialog(TimeLabelActivity timeLabelActivity) {
        String[] stringArray = timeLabelActivity.getResources().getStringArray(R.array.timetableModeName);
        String[] modeValues = timeLabelActivity.getResources().getStringArray(R.array.timetableModeNameValue);
        String title = timeLabelActivity.context.getString(R.string.action_mode);
        String okText = timeLabelActivity.context.getString(R.string.ok);
        String cancelText = timeLabelActivity.context.getString(R.string.cancel);
        ModeChoiceListener modeChoiceListener = new ModeChoiceListener(timeLabelActivity, modeValues);
        ModeCancelListener modeCancelListener = new ModeCancelListener(timeLabelActivity);
        // Settings are reloaded before modeNum is read, and without a timetable no dialog opens.
        timeLabelActivity.settings = timeLabelActivity.loadSettings();
        if (timeLabelActivity.settings == null) {
            return;
        }
        // Finds the index whose value parses to modeNum, e.g. a match with the third value
        // preselects index 2; with no match index 0 is preselected. A non-numeric value makes
        // Integer.valueOf throw.
        int i = 0;
        while (true) {
            if (i == modeValues.length) {
                i = 0;
                break;
            } else if (Integer.valueOf(modeValues[i]).intValue() == (int) timeLabelActivity.settings.modeNum) {
                break;
            } else {
                i++;
            }
        }
        TimetableUtils.showSingleChoiceDialog(timeLabelActivity.context, title, okText, cancelText, modeChoiceListener, modeCancelListener, stringArray, i);
    }

    /**
     * Offers the row counts from selectRowArray; the labels themselves are parsed as the counts,
     * so they must be numeric.
     */
    static void showRowDialog(TimeLabelActivity timeLabelActivity) {
        String[] stringArray = timeLabelActivity.getResources().getStringArray(R.array.selectRowArray);
        String title = timeLabelActivity.context.getString(R.string.no_of_row);
        String okText = timeLabelActivity.context.getString(R.string.ok);
        String cancelText = timeLabelActivity.context.getString(R.string.cancel);
        RowChoiceListener rowChoiceListener = new RowChoiceListener(timeLabelActivity, stringArray);
        RowCancelListener rowCancelListener = new RowCancelListener(timeLabelActivity);
        timeLabelActivity.settings = timeLabelActivity.loadSettings();
        if (timeLabelActivity.settings != null) {
            int i = 0;
            while (true) {
                // A row count not in the array preselects index 5.
                if (i == stringArray.length) {
                    i = 5;
                    break;
                } else if (Integer.parseInt(stringArray[i]) == (int) timeLabelActivity.settings.rowNum) {
                    break;
                } else {
                    i++;
                }
            }
            TimetableUtils.showSingleChoiceDialog(timeLabelActivity.context, title, okText, cancelText, rowChoiceListener, rowCancelListener, stringArray, i);
        }
    }

    /**
     * Offers the column counts from selectColArray, parsed like the row counts, with index 5
     * preselected when colNum is not listed.
     */
    static void showColumnDialog(TimeLabelActivity timeLabelActivity) {
        String[] stringArray = timeLabelActivity.getResources().getStringArray(R.array.selectColArray);
        String title = timeLabelActivity.context.getString(R.string.no_of_col);
        String okText = timeLabelActivity.context.getString(R.string.ok);
        String cancelText = timeLabelActivity.context.getString(R.string.cancel);
        ColumnChoiceListener columnChoiceListener = new ColumnChoiceListener(timeLabelActivity, stringArray);
        ColumnCancelListener columnCancelListener = new ColumnCancelListener(timeLabelActivity);
        timeLabelActivity.settings = timeLabelActivity.loadSettings();
        if (timeLabelActivity.settings != null) {
            int i = 0;
            while (true) {
                if (i == stringArray.length) {
                    i = 5;
                    break;
                } else if (Integer.parseInt(stringArray[i]) == (int) timeLabelActivity.settings.colNum) {
                    break;
                } else {
                    i++;
                }
            }
            TimetableUtils.showSingleChoiceDialog(timeLabelActivity.context, title, okText, cancelText, columnChoiceListener, columnCancelListener, stringArray, i);
        }
    }

    /**
     * Opens a time picker for a session; without a set time it proposes 55 minutes after the
     * previous session, falling back to 08:30.
     */
    static void showTimePicker(TimeLabelActivity timeLabelActivity, int position, int hour, int minute) {
        // Only an unset hour at a position after the first gets a proposal, 55 minutes after a
        // fully set previous session, e.g. 10:20 proposes 11:15.
        if (hour == -1 && position != 0) {
            ArrayList<TimeLabelEntry> sessions = timeLabelActivity.sessions;
            int previous = position - 1;
            int previousHour = sessions.get(previous).hour;
            int previousMinute = timeLabelActivity.sessions.get(previous).minute;
            if (previousHour != -1 && previousMinute != -1) {
                Calendar instance = Calendar.getInstance();
                instance.set(Calendar.HOUR_OF_DAY, previousHour);
                instance.set(Calendar.MINUTE, previousMinute);
                instance.set(Calendar.SECOND, 0);
                instance.set(Calendar.MILLISECOND, 0);
                instance.add(Calendar.MINUTE, 55);
                hour = instance.get(Calendar.HOUR_OF_DAY);
                minute = instance.get(Calendar.MINUTE);
            }
        }
        // Any part still unset opens the picker at 08:30.
        int initialHour = hour == -1 ? 8 : hour;
        int initialMinute = minute == -1 ? 30 : minute;
        // false opens the picker in 12-hour view; the listener receives position so the chosen
        // time is written to that entry.
        new TimePickerDialog(timeLabelActivity.context, new TimeLabelTimeSetListener(timeLabelActivity, position), initialHour, initialMinute, false).show();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The theme is applied before setContentView, so the inflated views use it.
        TimetableUtils.applyTheme(context, this);

        // The result is set up front, so the caller gets RESULT_OK however the screen closes.
        setResult(RESULT_OK);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_time_label);
        rowCountText = findViewById(R.id.tvNumRow);
        colCountText = findViewById(R.id.tvNumCol);
        rowDescText = findViewById(R.id.tvRowDesc);
        colDescText = findViewById(R.id.tvColDesc);
        rowIcon = findViewById(R.id.ivRow);
        colIcon = findViewById(R.id.ivCol);

        // onCreate loads the timetable three times, each load replacing settings with a fresh
        // object; edits such as the blank name below apply only to that load.
        this.settings = this.loadSettings();
        if (this.settings != null) {
            // Counts are shown and their listeners attached only when a timetable loaded.
            this.rowCountText.setText(String.valueOf(this.settings.rowNum));
            this.colCountText.setText(String.valueOf(this.settings.colNum));
            this.rowCountText.setOnClickListener(new RowCountClickListener(this));
            this.rowIcon.setOnClickListener(new RowIconClickListener(this));
            this.rowDescText.setOnClickListener(new RowDescClickListener(this));
            this.colCountText.setOnClickListener(new ColCountClickListener(this));
            this.colIcon.setOnClickListener(new ColIconClickListener(this));
            this.colDescText.setOnClickListener(new ColDescClickListener(this));
        }

        String[] workingText = context.getResources().getStringArray(R.array.timetableModeName);
        this.modeText = findViewById(R.id.tvMode);
        this.modeImage = findViewById(R.id.ivMode);
        this.settings = this.loadSettings();
        if (this.settings != null) {
            int mode = (int) this.settings.modeNum;
            // A null name is treated as empty, so the title falls back to the mode's name.
            if (this.settings.name == null) {
                this.settings.name = "";
            }
            if (!this.settings.name.equals("")) {
                setTitle(this.settings.name);
            } else {
                setTitle(MainActivity.getModeName(this.context, mode));
            }
            // Maps modes 1 to 4 onto workingText[0] to [3], mode 6 onto [4] and mode 7 onto [5];
            // mode 5 and any other value show "-".
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        if (mode != 4) {
                            if (mode != 6) {
                                if (mode != 7) {
                                    this.modeText.setText("-");
                                } else {
                                    this.modeText.setText(workingText[5]);
                                }
                            } else {
                                this.modeText.setText(workingText[4]);
                            }
                        } else {
                            this.modeText.setText(workingText[3]);
                        }
                    } else {
                        this.modeText.setText(workingText[2]);
                    }
                } else {
                    this.modeText.setText(workingText[1]);
                }
            } else {
                this.modeText.setText(workingText[0]);
            }
        }
        // The mode listeners are attached even without a timetable; showModeDialog then returns
        // without a dialog.
        this.modeText.setOnClickListener(new ModeTextClickListener(this));
        this.modeImage.setOnClickListener(new ModeImageClickListener(this));
        this.settings = this.loadSettings();
        if (this.settings != null) {
            ArrayList<TimeLabelEntry> parseSessions = TimetableUtils.parseSessions(this.settings.rowLabelXml);
            this.sessions = parseSessions;
            // Sorting before padding puts the parsed entries in id order, so the padding loop
            // reads the right previous entry.
            Collections.sort(parseSessions, SESSION_ORDER);
            // z is true only when the stored XML held no sessions; then every generated entry gets
            // a default time, otherwise new entries stay unset and show blank.
            boolean z = this.sessions.size() == 0;
            if (this.sessions.size() < this.settings.rowNum) {
                // Pads up to rowNum with ids continuing from the current size, e.g. an empty list
                // and rowNum 3 gives 08:30, 09:25 and 10:20; for index 0 applyDefaultSessionTime
                // returns at once, so 08:30 stays.
                for (int size = this.sessions.size(); size < this.settings.rowNum; size++) {
                    TimeLabelEntry timeLabelEntry = new TimeLabelEntry();
                    timeLabelEntry.hour = -1;
                    timeLabelEntry.minute = -1;
                    timeLabelEntry.id = size;
                    if (z) {
                        if (size == 0) {
                            timeLabelEntry.hour = 8;
                            timeLabelEntry.minute = 30;
                        }
                        applyDefaultSessionTime(size, timeLabelEntry, this.sessions);
                    }
                    this.sessions.add(timeLabelEntry);
                }
            }

            this.listView = findViewById(R.id.lvMain);
            LayoutInflater mInflater = LayoutInflater.from(context);
            // The footer is added before setAdapter, which older platform versions require for
            // header and footer views.
            View view = mInflater.inflate(R.layout.dummy_footer, null);
            this.listView.addFooterView(view);
            // The adapter is created only after sessions is replaced and padded, since it reads
            // that field.
            this.adapter = new SessionAdapter(context, R.layout.time_label_list_row);
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(new TimeLabelItemClickListener(this));
        }


        prepareConsent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 16908332) {
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves the session times to the database and refreshes the widgets.
     */
    @Override
    protected void onPause() {
        // Without a loaded timetable nothing is saved, but the widgets are still refreshed.
        if (this.settings != null) {
            // The XML includes the padding entries added in onCreate, so they are stored from the
            // first pause on.
            this.settings.rowLabelXml = TimetableUtils.sessionsToXml(this.sessions);
            TimetableDatabase timetableDbHelper = new TimetableDatabase(this.context);
            timetableDbHelper.updateTimetable(this.settings);
            timetableDbHelper.close();
        }

        // Widgets are refreshed after the database write, so they draw the saved times.
        MainActivity.updateTimetableWidgets(this.context);

        super.onPause();
    }
}
