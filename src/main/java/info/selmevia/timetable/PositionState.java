package info.selmevia.timetable;

/**
 * Plain holder of an offset, an index and an enabled flag; new instances start at zero and
 * disabled.
 */
class PositionState {
    int offset = 0;
    int index = 0;
    boolean enabled = false;
}
