/*
 * Holds a single Subject reference, null until one is assigned.
 */
package info.selmevia.timetable;

public class CellTag {
    Subject subject = null;
}
