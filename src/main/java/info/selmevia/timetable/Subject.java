package info.selmevia.timetable;

/**
 * One row of the subject table in TimetableDatabase: one field per column.
 */
public class Subject {
    /**
     * Primary key of the subject row; editSubject returns it under "subjectId".
     */
    public int idpk;
    public String name;
    public String instructor;
    public long timetableIdfk;
    /** The subject's slots as XML. */
    public String xml;
    public String infoXml;
    public long orderNum;
    public String tag;
    public String createDate;
    public String modifyDate;
    public long colorNum;
    public String defaultLocation;

    /**
     * Leaves every field at its default, 0 or null, for the caller to fill in.
     */
    public Subject() {
    }

    public Subject(int idpk, String name, String instructor, long timetableIdfk, String xml, String infoXml,
                   long orderNum, String tag, String createDate, String modifyDate, long colorNum,
                   String defaultLocation) {
        this.idpk = idpk;
        this.name = name;
        this.instructor = instructor;
        this.timetableIdfk = timetableIdfk;
        this.xml = xml;
        this.infoXml = infoXml;
        this.orderNum = orderNum;
        this.tag = tag;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
        this.colorNum = colorNum;
        this.defaultLocation = defaultLocation;
    }
}
