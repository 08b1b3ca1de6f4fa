package info.selmevia.timetable;

public class CellTag {
    Subject listener = null;
}
