/*
 * One row's label time, where -1 marks an id, hour or minute not yet set.
 */
package info.selmevia.timetable;

public class TimeLabelEntry {
    int id = -1;
    int hour = -1;
    int minute = -1;
}
