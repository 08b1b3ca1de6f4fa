/*
 * Runs off the UI thread. It waits 300 ms, then on the UI thread loads the subject with the given
 * id and posts an edit-subject event on the default EventBus.
 */
package info.selmevia.timetable;

import de.greenrobot.event.EventBus;

class DelayedEditSubjectTask implements Runnable {
    final MainActivity activity;
    final int subjectId;

    DelayedEditSubjectTask(MainActivity activity, int subjectId) {
        this.activity = activity;
        this.subjectId = subjectId;
    }

    @Override
    public void run() {
        try {
            // This blocks the calling thread, so it must not run on the UI thread. An interrupt
            // during the wait skips the lookup and the post.
            Thread.sleep(300);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TimetableDatabase helper = new TimetableDatabase(activity.context);
                    Subject subject = helper.getSubject(subjectId);
                    helper.close();
                    // An unknown id yields no event.
                    if (subject != null) {
                        EventBus.getDefault().post(new MessageEvent("EVENT_EDIT_SUBJECT", subject));
                    }
                }
            });
        } catch (InterruptedException e) {
        }
    }
}
