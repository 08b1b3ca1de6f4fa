/*
 * An item click listener that passes its MainActivity, the clicked view and the item's position to
 * MainActivity.showTimetableMenu.
 */
package info.selmevia.timetable;

import android.view.View;
import android.widget.AdapterView;

class MainItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    MainItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int indexNo, long l) {
        MainActivity.showTimetableMenu(this.activity, view, indexNo);
    }
}
