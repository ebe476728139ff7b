/*
 * Handles the broadcast replies that reach the main activity, choosing a branch by the request
 * code in the intent. Before any branch runs, it clears the logging-in flag, hides the loading bar
 * and looks up the session id registered for that code in ServiceProxy.extraMap, using "0" when
 * none is registered. Most branches go on only when the first id equals that session id and the
 * result is "OK". They then take the stored rows for the session from activity.store. The login
 * codes save the account, a password value and the level code, then call onLoginResult. On failure
 * each code falls back differently: rebuilding the layout, reopening the register dialog, sending
 * device info or showing a message.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

final class ActionReceiver extends BroadcastReceiver {
    final MainActivity activity;

    ActionReceiver(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Every reply ends the login wait, whatever its code, so the flag and loading bar are
        // reset before the code is examined.
        activity.loggingIn = false;
        activity.dialogHelper.dismissLoadingBar();
        String reply = intent.getStringExtra(AppConstants.actionResult);
        int code = intent.getIntExtra(AppConstants.actionType, 0);
        // ids and reply are read without null checks; inside the try blocks a null value ends the
        // branch through the empty catch, with no failure handling.
        String[] ids = intent.getStringArrayExtra(AppConstants.actionId);

        // Default for a code with no registered session; a reply whose first id is "0" then still
        // passes the id check.
        String sid = "0";
        // extraMap is keyed by request code and filled when a request is sent, as MessageHandler
        // does for 1014 with its new session id.
        if (ServiceProxy.extraMap.containsKey(code)) {
            sid = (String) ServiceProxy.extraMap.get(code);
        }

        if (code == AppConstants.requestCode1001) {
            // Any exception, such as null ids or reply, skips both the success path and the failure
            // handling.
            try {
                boolean ok = true;
                // A reply for another session or with a non-OK result is treated as a failed login
                // rather than ignored.
                if (!ids[0].equals(sid) || !reply.equals("OK")) { ok = false; }
                else {
                    // takeTask returns a list of key/value rows for the session; only row 0 is
                    // read here.
                    ArrayList<HashMap<String, String>> records = activity.store.takeTask(sid);
                    // Row 0 needs p1 equal to "1" plus p2 (the account) and p3 (the level code); a
                    // missing key or any other p1 value leads to the failure path.
                    if (records != null && records.size() > 0 && records.get(0).containsKey("p1") && records.get(0).get("p1").equals("1")
                            && records.get(0).containsKey("p2") && records.get(0).containsKey("p3")) {
                        activity.account = records.get(0).get("p2");
                        activity.store.saveSetting(AppConstants.loginKey, activity.account);
                        // initialized comes from the register dialog's third value in
                        // MessageHandler's mode16 branch, and here it chooses which fixed value
                        // goes under passKey.
                        if (activity.initialized) {
                            activity.store.saveSetting(AppConstants.passKey, "123456");
                        } else {
                            activity.store.saveSetting(AppConstants.passKey, "0");
                        }
                        ServiceProxy.levelCode = records.get(0).get("p3");
                        activity.store.saveSetting(AppConstants.suKey, ServiceProxy.levelCode);
                        // For this code the result passed on is always "1" with tag "0".
                        activity.onLoginResult("1", "0");
                    } else { ok = false; }
                }
                // On failure loggingIn is cleared again and setupLayout rebuilds the screen.
                if (!ok) {
                    activity.loggingIn = false;
                    activity.setupLayout();
                }
            } catch (Exception ex) { }
        }

        if (code == AppConstants.requestCode1005) {
            try {
                boolean ok = true;
                if (!ids[0].equals(sid) || !reply.equals("OK")) { ok = false; }
                else {
                    ArrayList<HashMap<String, String>> records = activity.store.takeTask(sid);
                    if (records != null && records.size() > 0) {
                        // p1 must be "1", "2" or "3"; p3 is the tag and p4 the level code. p1 and
                        // the tag go to onLoginResult.
                        if (records.get(0).containsKey("p1") && (records.get(0).get("p1").equals("1")
                                || records.get(0).get("p1").equals("2") || records.get(0).get("p1").equals("3"))
                                && records.get(0).containsKey("p2") && records.get(0).containsKey("p3")
                                && records.get(0).containsKey("p4")) {
                            String tag = records.get(0).get("p3");
                            activity.account = records.get(0).get("p2");
                            activity.store.saveSetting(AppConstants.loginKey, activity.account);
                            if (activity.initialized) {
                                // Unlike 1001 and 1009, this code stores the password the user
                                // typed, which the mode16 handler kept in activity.password.
                                activity.store.saveSetting(AppConstants.passKey, activity.password);
                            } else {
                                activity.store.saveSetting(AppConstants.passKey, "0");
                            }
                            ServiceProxy.levelCode = records.get(0).get("p4");
                            activity.store.saveSetting(AppConstants.suKey, ServiceProxy.levelCode);
                            activity.onLoginResult(records.get(0).get("p1"), tag);
                        } else { ok = false; }
                        // The rows are cleared after use, whether or not they matched.
                        records.clear();
                    } else { ok = false; }
                }
                if (!ok) {
                    // On failure the register dialog is shown again in mode16, given the current
                    // account and password.
                    activity.dialogHelper.showRegisterDialog(AppConstants.mode16, activity.account, activity.password);
                }
            } catch (Exception ex) { }
        }

        // Same checks as 1005, but it stores the fixed passKey value as 1001 does, and a failure
        // sends the device info instead of reopening the dialog.
        if (code == AppConstants.requestCode1009) {
            try {
                boolean ok = true;
                if (!ids[0].equals(sid) || !reply.equals("OK")) { ok = false; }
                else {
                    ArrayList<HashMap<String, String>> records = activity.store.takeTask(sid);
                    if (records != null && records.size() > 0) {
                        if (records.get(0).containsKey("p1") && (records.get(0).get("p1").equals("1")
                                || records.get(0).get("p1").equals("2") || records.get(0).get("p1").equals("3"))
                                && records.get(0).containsKey("p2") && records.get(0).containsKey("p3")
                                && records.get(0).containsKey("p4")) {
                            String tag = records.get(0).get("p3");
                            activity.account = records.get(0).get("p2");
                            activity.store.saveSetting(AppConstants.loginKey, activity.account);
                            if (activity.initialized) {
                                activity.store.saveSetting(AppConstants.passKey, "123456");
                            } else {
                                activity.store.saveSetting(AppConstants.passKey, "0");
                            }
                            ServiceProxy.levelCode = records.get(0).get("p4");
                            activity.store.saveSetting(AppConstants.suKey, ServiceProxy.levelCode);
                            activity.onLoginResult(records.get(0).get("p1"), tag);
                        } else { ok = false; }
                        records.clear();
                    } else { ok = false; }
                }
                if (!ok) {
                    activity.sendDeviceInfo();
                }
            } catch (Exception ex) { }
        }

        // Only handled while the activity is waiting; otherwise the reply is dropped and
        // setupLayout is not called.
        if (code == AppConstants.requestCode1006 && activity.waiting) {
            try {
                boolean ok = true;
                if (!ids[0].equals(sid) || !reply.equals("OK")) { ok = false; }
                else {
                    ArrayList<HashMap<String, String>> records = activity.store.takeTask(sid);
                    if (records != null) {
                        // The user's data is in row 1, so at least two rows are needed. If its p1
                        // differs from the current account, nothing is saved, yet this still
                        // counts as success.
                        if (records.size() > 1) {
                            String fullName = records.get(1).get("p1");
                            if (fullName != null && fullName.equals(activity.account)) {
                                activity.store.saveUser(records.get(1));
                                if (records.get(1).containsKey("p28")) {
                                    String bio = records.get(1).get("p28");
                                    activity.store.saveSetting(AppConstants.upsetKey, bio);
                                }
                                // paramMap is reloaded from the store so that it reflects the row
                                // just saved.
                                ServiceProxy.paramMap = activity.store.getUser(activity.account);
                                // Stores the time (seconds) under the account name plus "GGUP56".
                                activity.store.saveSetting(activity.account + "GGUP56", String.valueOf(Utils.nowSeconds()));
                            }
                        } else { ok = false; }
                        records.clear();
                    } else { ok = false; }
                }
                if (!ok) {
                    // Message code 4 is shown on failure; setupLayout runs afterwards in both
                    // cases.
                    activity.dialogHelper.showMessageByCode(4);
                }
                activity.setupLayout();
            } catch (Exception ex) { }
        }

        if (code == AppConstants.requestCode1012) {
            // This code only refreshes the counts, with no id or result check.
            activity.updateCounts();
        }

        if (code == AppConstants.requestCode1014) {
            activity.dialogHelper.dismissLoadingBar();
            if (ids[0].equals(sid) && reply.equals("OK")) {
                // Rows are taken by activity.sessionId, which MessageHandler sets and also
                // registers in extraMap under this code when it sends the password change.
                ArrayList<HashMap<String, String>> records = activity.store.takeTask(activity.sessionId);
                // status defaults to "0", so when rows or p1 are missing the password is left
                // unchanged.
                String status = "0";
                if (records != null) {
                    if (records.size() > 0 && records.get(0).containsKey("p1")) {
                        status = records.get(0).get("p1");
                    }
                    records.clear();
                }
                if (status.equals("1")) {
                    // Only status "1" saves the new PIN held in pendingCode, both under passKey
                    // and in savedPassword, after a toast meaning the operation succeeded.
                    activity.dialogHelper.showToast("操作成功");
                    activity.store.saveSetting(AppConstants.passKey, activity.pendingCode);
                    activity.savedPassword = activity.pendingCode;
                }
            }
        }
    }
}
