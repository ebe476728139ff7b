/*
 * Shows the outcome of a location request. Code 1053 dismisses the loading bar, shows a toast,
 * sets ServiceProxy.pendingCount to 10 and fills the three text views from stored settings. Code
 * 1052 only dismisses the bar.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

final class GetLocalReceiver extends BroadcastReceiver {
    final sjw_getlocal getLocal;

    GetLocalReceiver(sjw_getlocal getLocal) {
        this.getLocal = getLocal;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        int intExtra = intent.getIntExtra(AppConstants.actionType, 0);
        intent.getStringArrayExtra(AppConstants.actionId);
        if (intExtra == AppConstants.requestCode1053) {
            this.getLocal.loader.dismissLoadingBar();
            this.getLocal.loader.showToast("定位成功");
            ServiceProxy.pendingCount = 10;
            // The values come from the data store rather than the intent, so they show whatever
            // was last saved there. The address joins three settings with "-", as in "a-b-c".
            this.getLocal.longitudeText.setText("经度：" + this.getLocal.dataStore.getSetting(AppConstants.longitudeKey));
            this.getLocal.latitudeText.setText("纬度：" + this.getLocal.dataStore.getSetting(AppConstants.latitudeKey));
            this.getLocal.addressText.setText("位于：" + this.getLocal.dataStore.getSetting(AppConstants.mySfKey) + "-" + this.getLocal.dataStore.getSetting(AppConstants.myCsKey) + "-" + this.getLocal.dataStore.getSetting(AppConstants.myQxKey));
        }
        if (intExtra == AppConstants.requestCode1052) {
            this.getLocal.loader.dismissLoadingBar();
        }
    }
}
