package info.selmevia.timetable;

/**
 * Plain holder of a grid cell's row, its column and an enabled flag; new instances start at zero
 * and disabled.
 */
class PositionState {
    int row = 0;
    int column = 0;
    boolean enabled = false;
}
