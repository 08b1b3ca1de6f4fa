package info.selmevia.timetable;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TimetableWidget extends AppWidgetProvider {
    /**
     * Redraws every widget, or none when no widget of this provider is placed; errors are logged
     * and swallowed.
     */
    public static void updateAllWidgets(Context context, boolean fromUserAction) {
        if (context != null) {
            try {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                if (appWidgetManager != null) {
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TimetableWidget.class));
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        new TimetableWidgetRenderer().onUpdate(appWidgetManager, context, fromUserAction, -1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same as updateAllWidgets, but passes a widget id to the renderer; -1 is what the all-widgets
     * call uses.
     */
    public static void updateWidgetsWithId(Context context, boolean fromUserAction, int widgetId) {
        if (context != null) {
            try {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                if (appWidgetManager != null) {
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TimetableWidget.class));
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        new TimetableWidgetRenderer().onUpdate(appWidgetManager, context, fromUserAction, widgetId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The widget update from O on, where the app may start a background service only while it is
     * allowed to (after boot, or beside a foreground service): starts TimetableService, which
     * redraws the widgets when it starts and on clock and time-zone changes. With redrawNow set
     * the widgets are also redrawn at once, for a service that is already running.
     */
    public static void scheduleUpdate(Context context, boolean redrawNow) {
        if (redrawNow) {
            updateAllWidgets(context, true);
        }
        try {
            Intent intent = new Intent(context, TimetableService.class);
            intent.putExtra("startbyuser", false);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        // The options bundle is ignored; the widget is redrawn by id.
        updateWidgetsWithId(context, true, appWidgetId);
    }

    /**
     * Handles Samsung's launcher resize broadcast by converting the cell spans to widget options.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int widgetId = intent.getIntExtra("widgetId", 0);
            int spanX = intent.getIntExtra("widgetspanx", 0);
            int spanY = intent.getIntExtra("widgetspany", 0);
            // Ids and spans default to 0 when absent, so an incomplete broadcast is ignored.
            if (widgetId > 0 && spanX > 0 && spanY > 0) {
                Bundle bundle = new Bundle();
                // Each cell is counted as 74 units, e.g. a 4 by 2 span gives a min width of 296
                // and a min height of 148.
                bundle.putInt("appWidgetMinHeight", spanY * 74);
                bundle.putInt("appWidgetMinWidth", spanX * 74);
                onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, bundle);
            }
        }
        // Every broadcast, resize or not, still goes to the base provider's dispatch.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateAllWidgets(context, true);
    }
}
