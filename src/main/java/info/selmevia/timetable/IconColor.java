package info.selmevia.timetable;

public class IconColor {
    /**
     * Defaults: no icon (-1) and opaque black (0xFF000000).
     */
    int iconIndex = -1;
    int color = -16777216;
}
