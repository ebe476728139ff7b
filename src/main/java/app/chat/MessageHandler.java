/*
 * Runs UI work posted to the main activity as messages, dispatching on msg.what. The branches size
 * the home grid, end a failed login, re-run the network check and login, act on dialog button
 * labels, show toasts, send a password change and start a login or device-info request from the
 * register dialog. Values arrive in msg.obj and msg.arg1. The branches write activity fields such
 * as loggingIn, sessionId, pendingCode, account and password, which ActionReceiver reads when the
 * matching reply arrives.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

final class MessageHandler extends Handler {
    final MainActivity activity;

    MessageHandler(MainActivity a) {
        activity = a;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1290) {
            // Size the main grid rows from the icon width, or from the scroll height on short screens
            int dip = activity.zjIcon.getWidth();
            if ((float) ServiceProxy.screenHeight / ServiceProxy.screenWidth < 1.77) {
                ScrollView sv = (ScrollView) activity.findViewById(R.id.myscroll);
                dip = (sv.getHeight() - 30) / 3;
            }
            if (activity.networkAvailable) {
                // The size is saved under dipKey plus "main", and only while the network is
                // available.
                activity.store.saveSetting(AppConstants.dipKey + "main", String.valueOf(dip));
            }

            LinearLayout line1 = (LinearLayout) activity.findViewById(R.id.main_line1);
            LinearLayout line2 = (LinearLayout) activity.findViewById(R.id.main_line2);
            LinearLayout line3 = (LinearLayout) activity.findViewById(R.id.main_line3);
            LinearLayout line4 = (LinearLayout) activity.findViewById(R.id.main_linexx);

            LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) line1.getLayoutParams();
            LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) line2.getLayoutParams();
            LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams) line3.getLayoutParams();
            LinearLayout.LayoutParams p4 = (LinearLayout.LayoutParams) line4.getLayoutParams();

            // The last line spans two cells plus 4 px; for example, dip 200 gives 404.
            p4.width = (dip * 2) + 4;
            line4.setLayoutParams(p4);

            p1.height = dip;
            p2.height = dip;
            p3.height = dip;

            line1.setLayoutParams(p1);
            line2.setLayoutParams(p2);
            line3.setLayoutParams(p3);
        }

        if (msg.what == AppConstants.mode01) {
            activity.dialogHelper.dismissLoadingBar();
            // arg1 20 resets state only if a login is in progress: it marks the service unbound,
            // clears loggingIn and rebuilds the layout.
            if (msg.arg1 == 20 && activity.loggingIn) {
                ServiceProxy.isBound = false;
                activity.loggingIn = false;
                activity.setupLayout();
            }
        }

        if (msg.what == AppConstants.mode02) {
            activity.checkNetworkAndLogin();
        }
        if (msg.what == 10001) {
            activity.checkNetworkAndLogin();
            if (activity.reconnecting && activity.jobDone) {
                activity.checkNetworkAndLogin();
            }
        }
        if (msg.what == 10002) {
            activity.updateCounts();
            // After counts are refreshed, a reconnect with jobDone set runs the network check and
            // login again.
            if (activity.reconnecting && activity.jobDone) {
                activity.checkNetworkAndLogin();
            }
        }
        if (msg.what == AppConstants.mode11) {
            String tag = (String) msg.obj;
            // A null tag becomes "0", which matches none of the labels below, so nothing happens.
            if (tag != null) { } else { tag = "0"; }

            // Tags are dialog button labels: network settings, upgrade software, log in again,
            // exit app and confirm clear.
            if (tag.equals("设置网络")) {
                Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                activity.startActivity(intent);
            }
            if (tag.equals("升级软件")) {
                ServiceProxy.submitRecord("0", AppConstants.requestCode1023, "0", activity.lastStatus);
                activity.dialogHelper.showLoadingBar();
            }
            if (tag.equals("重新登录")) {
                activity.checkNetworkAndLogin();
            }
            if (tag.equals("退出应用")) {
                activity.finish();
            }
            if (tag.equals("确定清除")) {
                activity.store.markAllRead();
                activity.updateCounts();
            }
        }

        if (msg.what == 1249) {
            // An obj that is not a String throws ClassCastException, which the catch drops without
            // a toast.
            try {
                String text = (String) msg.obj;
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            } catch (Exception e) { }
        }

        if (msg.what == AppConstants.mode14) {
            // New password entered twice
            String[] pins = (String[]) msg.obj;
            // Both entries must match and be at least 4 characters long. A mismatch does nothing;
            // a short matching PIN shows a toast giving the minimum length.
            if (pins != null && pins.length == 2) {
                int len = pins[0].length();
                if (pins[0].equals(pins[1])) {
                    if (len > 3) {
                        // A fresh session id is registered in extraMap under 1014 so that
                        // ActionReceiver accepts only the reply to this request.
                        activity.sessionId = Utils.newRequestId();

                        ArrayList<String> ext = new ArrayList<String>();
                        ext.add("18");
                        ext.add(pins[0]);
                        // ext carries "18", the new PIN and the password currently stored under
                        // passKey.
                        ext.add(activity.store.getSetting(AppConstants.passKey));

                        String xml = Utils.buildRequest("1", "0",
                                activity.account, "0", "0", activity.account, "0",
                                activity.sessionId, "1", "3",
                                ext, ServiceProxy.levelCode, null);
                        activity.dialogHelper.showLoadingBar();
                        ServiceProxy.submitRecord(activity.sessionId, AppConstants.requestCode1014, AppConstants.actionMain, xml);
                        ServiceProxy.extraMap.put(AppConstants.requestCode1014, activity.sessionId);

                        // The new PIN waits in pendingCode and becomes the password only when the
                        // 1014 reply reports status "1".
                        activity.pendingCode = pins[0];
                    } else {
                        activity.dialogHelper.showToast("密码长度至少为4位");
                    }
                }
            }
        }

        if (msg.what == AppConstants.mode16) {
            String[] info = (String[]) msg.obj;
            if (info != null && info.length == 3) {
                // info[2] equal to "1" sets initialized, which decides what ActionReceiver stores
                // under passKey after a login.
                if (info[2].equals("1")) {
                    activity.initialized = true;
                } else {
                    activity.initialized = false;
                }
                String account = info[0];
                String password = info[1];
                if (account != null) { } else { account = "0"; }
                if (password != null) { } else { password = "0"; }

                // arg1 1 logs in with the entered account and password, and arg1 3 sends device
                // info instead. Both set loggingIn so that a mode01 message with arg1 20 can end
                // the attempt.
                if (msg.arg1 == 1) {
                    activity.account = account;
                    activity.password = password;
                    activity.loggingIn = true;
                    activity.dialogHelper.showLoadingBar();
                    activity.sendRequest(activity.account, activity.password);
                }
                if (msg.arg1 == 3) {
                    activity.loggingIn = true;
                    activity.dialogHelper.showLoadingBar();
                    activity.sendDeviceInfo();
                }
            }
        }
    }
}
