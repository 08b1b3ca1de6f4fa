package info.selmevia.timetable;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Lists the breaks of the timetable named by the "timetableId" extra (the current one without it)
 * and opens BreakDialog to add one; started by its intent only.
 */
public class BreakActivity extends AppCompatActivity {
    int timetableId;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimetableUtils.applyTheme(this, this);
        setTitle(R.string.breaks);
        // Without the extra, the currently selected timetable is used.
        timetableId = getIntent().getIntExtra("timetableId", AppPreferences.sp_current_select_timetable_id_num);
        listView = new ListView(this);
        setContentView(listView);
        reloadBreaks();

        // The add dialog opens only on first creation. After rotation the fragment manager
        // restores it, so showing it again would double it.
        if (savedInstanceState == null) {
            BreakDialog dialog = new BreakDialog();
            Bundle args = new Bundle();
            // The argument key is "timetableIdfk", not "timetableId".
            args.putInt("timetableIdfk", timetableId);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "addBreak");
        }
    }

    /** Reads the timetable's breaks again and shows one row per break. */
    public void reloadBreaks() {
        TimetableDatabase database = new TimetableDatabase(this);
        Timetable timetable = database.getTimetable(timetableId);
        database.close();

        ArrayList<String> rows = new ArrayList<>();
        // A missing timetable leaves the list empty.
        if (timetable != null) {
            for (BreakSlot slot : TimetableUtils.parseBreaks(timetable.infoXml)) {
                // sessionIndex is zero-based and shown one-based. A slot at 9:05 before index 2
                // reads "09:05" and names session 3.
                rows.add(slot.title + "  " + TimetableUtils.twoDigits(slot.startHour) + ":"
                        + TimetableUtils.twoDigits(slot.startMinute) + "  "
                        + getString(R.string.before_session, slot.sessionIndex + 1));
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
