/*
 * Popup menu handler for one subject row. The edit item and the delete item hand the subject to
 * SubjectListActivity's static helpers and report the click as consumed. Any other item returns
 * false so the menu treats the click as unhandled. So does an exception from a helper, which is
 * printed.
 */
package info.selmevia.timetable;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class SubjectMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final SubjectListActivity activity;
    final Subject subject;

    SubjectMenuItemListener(SubjectListActivity activity, Subject subject) {
        this.activity = activity;
        this.subject = subject;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.action_edit) {
                SubjectListActivity.editSubject(activity, subject);

                return true;
            } else if (id == R.id.action_delete) {
                SubjectListActivity.deleteSubject(activity, subject);

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
