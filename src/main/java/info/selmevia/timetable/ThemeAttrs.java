/*
 * Holds a fixed table of eleven integer ids in attrIds; callers reach each one by its position in
 * the array.
 */
package info.selmevia.timetable;

public final class ThemeAttrs {
    public static final int[] attrIds = {
        2130969124,
        2130969125,
        2130969126,
        2130969127,
        2130969128,
        2130969129,
        2130969130,
        2130969131,
        2130969132,
        2130969133,
        2130969134
    };
}
