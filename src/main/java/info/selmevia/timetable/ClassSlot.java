package info.selmevia.timetable;

/**
 * One slot of a subject in its slot XML (TimetableUtils.parseSubjects / subjectsToXml): the cell's
 * row and column as text, the week page it belongs to, and an optional note. The remaining fields
 * are working state while a page merges vertically adjacent slots into one cell.
 */
public class ClassSlot {
    /**
     * Note and detail start as empty text, not null.
     */
    String note = "";
    String detail = "";
    /**
     * Row and column stay as text. A slot without them keeps "0".
     */
    String rowText = "0";
    String colText = "0";
    /** Week page (A/B/C/D) the slot is on. */
    int day = 0;

    int rowIndex = 0;
    int colIndex = 0;
    /** Index of the first slot of the merged run, -1 while the slot is not merged. */
    int groupIndex = -1;
    boolean isSpanHead = false;
    /** Number of slots merged below the head. */
    int spanCount = 0;
    boolean isHidden = false;
}
