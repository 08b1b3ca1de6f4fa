package info.selmevia.timetable;

/**
 * One row of the timetable table in TimetableDatabase: one field per column.
 */
public class Timetable {
    public int idpk;
    public String name;
    /** Number of sessions (rows). */
    public long rowNum;
    /** Number of days (columns). */
    public long colNum;
    /** Table mode: weekly, A/B, A-C, A-D, 6 or 7 days. */
    public long modeNum;
    /** Session start times as XML. */
    public String rowLabelXml;
    public long weekStartNum;
    public long weekEndNum;
    /** Breaks as XML (BreakDialog: breaksXml). */
    public String infoXml;
    public long orderNum;
    public String tag;
    public String createDate;
    public String modifyDate;

    public Timetable() {
    }

    public Timetable(int idpk, String name, long rowNum, long colNum, long modeNum, String rowLabelXml,
                     long weekStartNum, long weekEndNum, String infoXml, long orderNum, String tag,
                     String createDate, String modifyDate) {
        this.idpk = idpk;
        this.name = name;
        this.rowNum = rowNum;
        this.colNum = colNum;
        this.modeNum = modeNum;
        this.rowLabelXml = rowLabelXml;
        this.weekStartNum = weekStartNum;
        this.weekEndNum = weekEndNum;
        this.infoXml = infoXml;
        this.orderNum = orderNum;
        this.tag = tag;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }
}
