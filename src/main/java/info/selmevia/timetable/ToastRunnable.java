/*
 * Holds a context, a message and a duration and shows them as a Toast when run. As a Runnable it
 * can be handed to the thread that must show it.
 */
package info.selmevia.timetable;

import android.content.Context;
import android.widget.Toast;

class ToastRunnable implements Runnable {
	 
	final UpgradeActivity activity; 
    final Context context;
    final String message;
    final int duration;
    
    ToastRunnable(UpgradeActivity activity, Context context, String message, int duration) {
        this.activity = activity;
        this.context = context;
        this.message = message;
        this.duration = duration;
    }
 
    @Override
    public void run() {
    	
        // A null context skips the Toast instead of failing.
        if(context != null) {
        	Toast.makeText(context, message, duration).show();
        }
    }
}
