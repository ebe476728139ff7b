/*
 * Runs when the list is pulled to refresh. Outside mode 2 it marks the screen ready, sets
 * ServiceProxy.stage to 1 and useLocalFirst, then reloads from the filters or from defaults; in
 * mode 2 it only ends the refresh animation.
 */
package app.chat;

import app.pub.Callback;
import app.pub.ServiceProxy;

final class WszjRefreshCallback implements Callback {
    final sjw_wszj wszjActivity;

    WszjRefreshCallback(sjw_wszj activity) {
        wszjActivity = activity;
    }

    @Override
    public final void run() {
        boolean fuck = false;
        if (wszjActivity.mode != 2)  {
            // ready lets the 1033 broadcast in WszjBroadcastReceiver end the pull-to-refresh once
            // results arrive.
            wszjActivity.ready = true;
            ServiceProxy.stage = 1;
            wszjActivity.useLocalFirst = true;
            // Only an 11-entry filter set is honoured. filters[7] "10" searches by the filters;
            // otherwise entries 6 and 10 become page and sub type. Without such filters, "1"/"31"
            // are used.
            if (wszjActivity.filters != null && wszjActivity.filters.length == 11) {
                if (wszjActivity.filters[7].equals("10")) {
                    wszjActivity.searchByFilters(true);
                } else {

                    wszjActivity.pageType = wszjActivity.filters[6];
                    wszjActivity.subType = wszjActivity.filters[10];
                    wszjActivity.refreshList(false);
                }
                // Records that an 11-entry filter set was handled, so the default page and sub
                // type below are skipped.
                fuck = true;
            }
            if (fuck == false) {
                wszjActivity.pageType = "1";
                wszjActivity.subType = "31";
                wszjActivity.refreshList(false);
            }
        } else
        	wszjActivity.listView.onRefreshComplete();
    }
}
