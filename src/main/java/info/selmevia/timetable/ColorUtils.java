package info.selmevia.timetable;

import android.graphics.Color;

/**
 * Colour helpers for picking readable text over a cell colour.
 */
public class ColorUtils {

    /** True when the colour is dark enough that white text reads better on it. */
    public static boolean isDark(int color) {
        // These are the Rec. 601 luma weights. Pure red gives 0.299 and counts as dark; pure green
        // gives 0.587 and counts as light.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    /** A lighter, less saturated shade of the colour, for text on a dark background. */
    public static int lighten(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] * 0.6f;
        // Saturation drops to 60 %, and value becomes value × 1.3 + 0.2, capped at 1. For example,
        // 0.5 becomes 0.85.
        hsv[2] = Math.min(hsv[2] * 1.3f + 0.2f, 1.0f);
        return Color.HSVToColor(hsv);
    }
}
