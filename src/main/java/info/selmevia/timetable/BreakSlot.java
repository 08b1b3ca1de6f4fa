/*
 * Plain record of one break: a session index, a start hour and minute, and a title; the numbers
 * start at -1.
 */
package info.selmevia.timetable;

public class BreakSlot {
    int sessionIndex = -1;
    int startHour = -1;
    int startMinute = -1;
    String title = "";
}
