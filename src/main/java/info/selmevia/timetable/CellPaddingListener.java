/*
 * Saves the cell padding picked in a spinner of the font and colour dialog, then refreshes the
 * dialog and asks the activity to redraw.
 */
package info.selmevia.timetable;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class CellPaddingListener implements AdapterView.OnItemSelectedListener {
    final FontColorDialog fragment;
    final ArrayList items;

    CellPaddingListener(FontColorDialog fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Without the purchase flag, the selection is not stored.
        if (!AppPreferences.buyColorFont) return;
        if (fragment.initializing) return;
        // The position indexes items directly, so items must follow the spinner's order, and each
        // entry must parse as a float.
        float size = Float.parseFloat((String) items.get(position));
        AppPreferences.getInstance(fragment.context).setCellPadding(size);
        fragment.updateUi();
        fragment.notifyActivityRefresh();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
