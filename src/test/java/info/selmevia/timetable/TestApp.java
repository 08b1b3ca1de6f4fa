package info.selmevia.timetable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric creates this application (named Test + the manifest's App) for every test. The app
 * keeps its settings and screen state in static fields, which outlive one test in the JVM; they are
 * put back to their first values here, before App starts, as in a fresh process. That includes the
 * default EventBus, which would otherwise still hold the screens of earlier tests.
 */
public class TestApp extends App {
    /**
     * Only these classes are reset. Static state added to any other class carries over from one
     * test to the next.
     */
    private static final Class<?>[] STATEFUL = {AppPreferences.class, MainActivity.class, TimetableFragment.class,
            GdprConsentHelper.class, de.greenrobot.event.EventBus.class};
    private static final Map<Field, Object> initial = new HashMap<>();

    static {
        try {
            for (Class<?> type : STATEFUL) {
                for (Field field : type.getDeclaredFields()) {
                    // Final fields are skipped because Field.set cannot change a static final
                    // field. Only the reference is kept, so a mutable object comes back as the
                    // same object, changes and all.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        initial.put(field, field.get(null));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate() {
        try {
            for (Map.Entry<Field, Object> entry : initial.entrySet()) {
                entry.getKey().set(null, entry.getValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // The reset comes first, so App.onCreate already sees the first values.
        super.onCreate();
    }
}
