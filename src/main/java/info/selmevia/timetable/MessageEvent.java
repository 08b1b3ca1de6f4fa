/*
 * Named event posted on the EventBus, with a fixed name and an optional payload that can be
 * replaced.
 */
package info.selmevia.timetable;

public class MessageEvent {
    public final String name;
    public Object data;

    public MessageEvent(String name, Object data) {
        this.name = name;
        this.data = data;
    }

}
