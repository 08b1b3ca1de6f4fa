/*
 * Refreshes the upgrade product list on demand. It shows the loading text in the empty view while
 * no products have arrived, and notifies the adapter when one exists.
 */
package info.selmevia.timetable;

class ListRefreshRunnable implements Runnable {

    final UpgradeActivity activity;

    ListRefreshRunnable(UpgradeActivity owner) {
        activity = owner;
    }

    @Override
    public void run() {
        if (activity.productList.size() == 0 && activity.emptyView != null) {
            activity.emptyView.setText(R.string.loading);
        }

        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
    }

}
