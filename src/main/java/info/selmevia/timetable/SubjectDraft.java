package info.selmevia.timetable;

/**
 * A subject entered in SubjectAddDialog that is not stored yet; TimetableFragment inserts it when
 * EVENT_ADD_SUBJECT arrives.
 */
public class SubjectDraft {
    /**
     * Package-private fields, set directly by classes in this package.
     */
    String name;
    String instructor;
    String location;
    int bgColor;
    /** Icon and text colour as XML (TimetableUtils.infoToXml). */
    String iconInfo;
}
