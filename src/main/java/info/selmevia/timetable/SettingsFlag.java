/*
 * Mutable holder for a single on/off flag that starts off.
 */
package info.selmevia.timetable;

public class SettingsFlag {

    boolean enabled = false;

}
