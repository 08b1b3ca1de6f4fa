/*
 * Runnable that tells the upgrade screen's adapter its data changed, and does nothing while no
 * adapter exists yet.
 */
package info.selmevia.timetable;

class AdapterRefreshRunnable implements Runnable {

    final UpgradeActivity activity;

    AdapterRefreshRunnable(UpgradeActivity owner) {
        activity = owner;
    }

    @Override
    public void run() {
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
    }

}
