package info.selmevia.timetable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current timetable's subjects, each with a popup menu to edit or delete it. Opened by
 * MainActivity for a result: OK after a delete so it redraws its pages, OK with "subjectId" to open
 * that subject in the subject dialog.
 */
public class SubjectListActivity extends AppCompatActivity {
    Context context = this;
    /**
     * Starts empty; onCreate replaces it with the result of loadSubjects.
     */
    List<Subject> subjects = new ArrayList<>();
    SubjectAdapter adapter;

    class SubjectAdapter extends ArrayAdapter<Subject> {
        SubjectAdapter() {
            // No backing list is passed: getCount and getItem read subjects instead, so
            // ArrayAdapter's own add and clear do not change what is shown.
            super(context, R.layout.subject_list_row);
        }

        // The list is read from the activity, which replaces it after a delete.
        @Override
        public int getCount() {
            return subjects.size();
        }

        @Override
        public Subject getItem(int position) {
            return subjects.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the ListView offers one, and inflates a new row only
            // otherwise.
            View row = convertView != null ? convertView : View.inflate(context, R.layout.subject_list_row, null);
            // Final so the popup listener captures this position's subject; the listener is set
            // again on every bind, so a recycled row never keeps a stale subject.
            final Subject subject = subjects.get(position);
            ((TextView) row.findViewById(R.id.tvName)).setText(subject.name);
            // Location and instructor are joined by two spaces and trimmed: "Room 5" and "Tutor"
            // give "Room 5  Tutor"; a null location gives "Tutor"; a null or empty instructor
            // leaves only the location.
            String detail = subject.defaultLocation == null ? "" : subject.defaultLocation;
            if (subject.instructor != null && !subject.instructor.equals("")) {
                detail = (detail + "  " + subject.instructor).trim();
            }
            ((TextView) row.findViewById(R.id.tvDescription)).setText(detail);
            row.findViewById(R.id.ivMenu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.getMenuInflater().inflate(R.menu.subject_item_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new SubjectMenuItemListener(SubjectListActivity.this, subject));
                    popup.show();
                }
            });
            return row;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_list);
        setTitle(R.string.action_subject_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        subjects = loadSubjects();
        adapter = new SubjectAdapter();
        ListView list = findViewById(R.id.lvSubject);
        // The empty view shows when no timetable is current or it has no subjects.
        list.setEmptyView(findViewById(R.id.emptyView));
        list.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without setting a result, so the caller receives RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /** The subjects of the current timetable. */
    List<Subject> loadSubjects() {
        Timetable timetable = MainActivity.findCurrentTimetable(context);
        // With no current timetable, an empty list is returned instead of null, so the adapter
        // always has a list to count.
        if (timetable == null) {
            return new ArrayList<>();
        }
        TimetableDatabase db = new TimetableDatabase(context);
        List<Subject> list = db.getSubjectsByTimetable(timetable.idpk);
        db.close();
        return list;
    }

    /** Returns to the main screen, which opens the subject in its dialog. */
    static void editSubject(SubjectListActivity activity, Subject subject) {
        activity.setResult(RESULT_OK, new Intent().putExtra("subjectId", subject.idpk));
        activity.finish();
    }

    /** Asks before SubjectDeleteListener removes the subject. */
    static void deleteSubject(SubjectListActivity activity, Subject subject) {
        String title = activity.getString(R.string.confirm_delete_subject_title);
        String message = activity.getString(R.string.confirm_delete_subject_desc);
        // The subject wording is used only in usage mode index one; any other mode gets the task
        // wording.
        if (!AppPreferences.isUsageModeIndexOne()) {
            title = activity.getString(R.string.confirm_delete_task_title);
            message = activity.getString(R.string.confirm_delete_task_desc);
        }
        // Only the OK button deletes; cancel goes to NoOpSubjectDialogListener.
        TimetableUtils.showTwoButtonDialog(activity, title, message, activity.getString(R.string.ok),
                activity.getString(R.string.cancel), new SubjectDeleteListener(activity, subject),
                new NoOpSubjectDialogListener(activity));
    }
}
