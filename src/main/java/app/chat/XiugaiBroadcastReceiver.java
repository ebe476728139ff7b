/*
 * Completes a field edit on the sjw_xiugai screen when a 1014 result arrives for its requestId.
 * For an OK result, it reads the task stored under that id, and only a p1 value of "1" commits the
 * change. A password goes to the passKey setting. Any other field is written into
 * ServiceProxy.paramMap, which is saved to the store and the current user file. The screen then
 * shows a message and finishes.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

final class XiugaiBroadcastReceiver extends BroadcastReceiver {
    final sjw_xiugai xiugaiActivity;

    XiugaiBroadcastReceiver(sjw_xiugai activity) {
        xiugaiActivity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // nothing holds the p1 result. It stays "0" for any other id, a non-OK status or an empty
        // task, and then nothing is saved.
        String nothing = "0";
        String resultStatus = intent.getStringExtra(AppConstants.actionResult);
        int requestCode = intent.getIntExtra(AppConstants.actionType, 0);
        String aid[] = intent.getStringArrayExtra(AppConstants.actionId);

        if (requestCode == AppConstants.requestCode1014) {
            xiugaiActivity.dialogManager.dismissLoadingBar();
            // aid must hold at least one entry here; a result for another request id only
            // dismisses the loading bar.
            if (aid[0].equals(xiugaiActivity.requestId)) {
                if (resultStatus.equals("OK")) {
                    ArrayList list = xiugaiActivity.dataStore
                            .takeTask(xiugaiActivity.requestId);
                    if (list != null) {
                        if (list.size() > 0 && ((HashMap) list.get(0)).containsKey("p1"))
                            nothing = (String) ((HashMap) list.get(0)).get("p1");
                        list.clear();
                    }
                } else {
                    xiugaiActivity.dialogManager.showMessageByCode(4);
                }
            }
            if (nothing.equals("1") && ServiceProxy.paramMap != null) {
                if (!xiugaiActivity.fieldType.equals("密码")) {
                    ServiceProxy.paramMap.put(xiugaiActivity.fieldKey,
                            xiugaiActivity.inputValue);
                    // An age edit also writes the gender value under p4.
                    if (xiugaiActivity.isAgeField)
                        ServiceProxy.paramMap.put("p4",
                                xiugaiActivity.gender);
                    xiugaiActivity.dataStore.saveUser(ServiceProxy.paramMap);
                    Utils.saveToFile(ServiceProxy.paramMap, AppConstants.currentUserFile);
                } else {
                    xiugaiActivity.dataStore.saveSetting(
                            AppConstants.passKey, xiugaiActivity.inputValue);
                }
                xiugaiActivity.dialogManager.showMessageByCode(7);
                xiugaiActivity.finish();
            }
        }
    }
}
