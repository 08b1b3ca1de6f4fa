/*
 * Holds one shared static array of three fixed int values for color choices.
 */
package app.colors;

public final class ColorIds {
    public static final int[] colorChoices = {
            2130968730,
            2130968731,
            2130968732};
}
