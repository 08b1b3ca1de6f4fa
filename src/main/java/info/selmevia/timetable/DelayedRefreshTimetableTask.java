/*
 * Waits 500 ms on its own thread, then posts a refresh event for the current timetable fragment
 * from the UI thread, with a null payload.
 */
package info.selmevia.timetable;

import de.greenrobot.event.EventBus;

class DelayedRefreshTimetableTask implements Runnable {
    final MainActivity activity;

    DelayedRefreshTimetableTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // If the thread is interrupted while sleeping, no event is posted.
            Thread.sleep(500);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MessageEvent("EVENT_REFRESH_CURRENT_TIMETABLE_FRAGMENT", null));
                }
            });
        } catch (InterruptedException e) {
        }
    }
}
