/*
 * Delivers dialog results to the sjw_xiugai screen by checking message.what against each mode.
 * mode01 dismisses the loading bar, mode07 and mode11 fill the text box, and mode12 submits a
 * password.
 */
package app.chat;

import android.os.Handler;
import android.os.Message;

import app.pub.AppConstants;

final class XiugaiHandler extends Handler {
    final sjw_xiugai xiugaiActivity;

    XiugaiHandler(sjw_xiugai activity) {
        xiugaiActivity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == AppConstants.mode01) {
            xiugaiActivity.dialogManager.dismissLoadingBar();
        }
        if (message.what == AppConstants.mode07) {
            String areaInfo[] = (String[]) message.obj;
            // Only a six-entry area result is used, shown as entries 1 and 3 joined by a dash. For
            // example, {a,b,c,d,e,f} gives b-d.
            if (areaInfo != null && areaInfo.length == 6) {
                String s3 = (new StringBuilder(String.valueOf(areaInfo[1])))
                        .append("-").append(areaInfo[3]).toString();
                xiugaiActivity.editText.setText(s3);
            }
        }
        if (message.what == AppConstants.mode11) {
            String chosenField = (String) message.obj;
            if (chosenField != null) {
                xiugaiActivity.editText.setText(chosenField);
            }
        }
        if (message.what == AppConstants.mode12) {
            String password = (String) message.obj;
            // A null or "0" password counts as cancelled, and nothing is submitted.
            if (password == null) {
                password = "0";
            }
            if (!password.equals("0")) {
                sjw_xiugai.submitPassword(xiugaiActivity, password);
            }
        }
    }
}
