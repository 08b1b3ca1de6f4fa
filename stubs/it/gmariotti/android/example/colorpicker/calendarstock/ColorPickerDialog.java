// Stand-in for the calendar-stock colour picker dialog (outside code that no registry serves):
// made from a title, the colours, the selected colour, the columns and the swatch size; a
// listener is set; it is shown; a tap on a swatch reports that colour and closes the dialog.
package it.gmariotti.android.example.colorpicker.calendarstock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

public class ColorPickerDialog extends DialogFragment {
    /** Size 1 draws large swatches, any other size small ones. */
    public static final int SIZE_LARGE = 1;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private OnColorSelectedListener listener;

    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putInt("title_id", titleResId);
        args.putIntArray("colors", colors);
        args.putInt("selected_color", selectedColor);
        args.putInt("columns", columns);
        args.putInt("size", size);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int[] colors = args.getIntArray("colors");
        int selected = args.getInt("selected_color");
        float density = getActivity().getResources().getDisplayMetrics().density;
        int side = (int) ((args.getInt("size") == SIZE_LARGE ? 56 : 40) * density);
        int margin = (int) (3 * density);

        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(args.getInt("columns"));
        grid.setPadding(margin * 3, margin * 3, margin * 3, margin * 3);
        for (final int color : colors) {
            View swatch = new View(getActivity());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            // The selected colour gets a dark ring.
            if (color == selected) {
                circle.setStroke(margin, Color.DKGRAY);
            }
            swatch.setBackground(circle);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                    dismiss();
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = side;
            params.height = side;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title_id"))
                .setView(grid)
                .create();
    }
}
