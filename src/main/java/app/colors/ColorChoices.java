/*
 * Reads the default color choices string array from app resources and turns each entry into a
 * color int with Color.parseColor. An empty array gives null instead of an empty int array.
 */
package app.colors;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import info.selmevia.timetable.R;

public class ColorChoices {
    public static int[] loadColorChoices(Context context) {
        int[] colors = null;
        Resources resources = context.getResources();
        String[] colorValues =
                resources.getStringArray(R.array.default_color_choice_values);

        if (colorValues != null && colorValues.length > 0) {
            colors = new int[colorValues.length];
            for (int i = 0; i < colorValues.length; i++) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
                // one bad entry stops the whole load.
                colors[i] = Color.parseColor(colorValues[i]);
            }
        }

        return colors;
    }
}
