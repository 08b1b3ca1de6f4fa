package info.selmevia.timetable;

/**
 * One row of the widget table in WidgetDbHelper: one field per column.
 */
public class TimeLabelRecord {
    public int id;
    public long widgetId;
    public long timetableId;
    public long fontSize;
    public long color;
    public long themeIndex;
    public String showName;
    public long alpha;
    /**
     * ModeChoiceListener resets this to 0 for every widget of a timetable whose day count changes.
     */
    public long calendarIndex;
    public String xml;
    public String createDate;
    public String modifyDate;

    /**
     * Leaves every field at 0 or null until the caller sets it.
     */
    public TimeLabelRecord() {
    }

    public TimeLabelRecord(int id, long widgetId, long timetableId, long fontSize, long color, long themeIndex,
                           String showName, long alpha, long calendarIndex, String xml, String createDate,
                           String modifyDate) {
        this.id = id;
        this.widgetId = widgetId;
        this.timetableId = timetableId;
        this.fontSize = fontSize;
        this.color = color;
        this.themeIndex = themeIndex;
        this.showName = showName;
        this.alpha = alpha;
        this.calendarIndex = calendarIndex;
        this.xml = xml;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }
}
