/*
 * Pairs an icon index, where -1 means no icon, with a text color that defaults to black.
 */
package info.selmevia.timetable;

import android.graphics.Color;

public class IconColor {
    int iconIndex = -1;
    int color = Color.BLACK;
}
