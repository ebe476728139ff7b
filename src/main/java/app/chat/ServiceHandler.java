/*
 * Runs on the service's handler and dispatches on message codes. Code 3333 drains the connection's
 * response queue, turning each finished PacketData into a saved file or into stored maps and extra
 * row tables, then broadcasts the result on replyAction for the screens. The other codes call back
 * into mhdservice to probe hosts, show a toast, reload the alert options or start a new session.
 * The store in service.prefs and service.userId are shared with the screens, which read back what
 * is saved here.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.PacketData;
import app.pub.ServiceProxy;
import app.pub.XmlMapParser;
import app.pub.myso;

/**
 * The service's handler. 3333: finished requests; 1237: first probe of the server hosts; 1249:
 * toast of obj; 1295: the alert options of the session's user; AppConstants.mode04 (restart) and
 * 10022 (session cleared, e.g. after a login): a new session, which reads the user again.
 */
final class ServiceHandler extends Handler {
    final mhdservice service;

    ServiceHandler(mhdservice s) {
        service = s;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 3333) {
            // Polls until the queue returns null, so responses queued during the drain are also
            // handled in this pass.
            for (PacketData task = service.connection.responseQueue.pollFirst(); task != null;
                    task = service.connection.responseQueue.pollFirst()) {
                handleResponse(task);
            }
        }
        if (msg.what == 1237) {
            service.connection.probeHosts();
        }
        if (msg.what == 1249) {
            Toast.makeText(service, (String) msg.obj, Toast.LENGTH_SHORT).show();
        }
        if (msg.what == 1295) {
            service.loadConfig();
        }
        // Each code is tested in its own if, so a message runs only the branch whose code it
        // carries.
        if (msg.what == AppConstants.mode04 || msg.what == 10022) {
            mhdservice.initSession(service);
        }
    }

    /**
     * A download is saved as imageDir + path with '/' turned into '_', the name the screens
     * look for, and the upgrade file (1023) is then installed. Any other reply but the club info
     * that the service asked for itself is stored in the task table under its id and code, where
     * the screens take it back, and the rows that only the service keeps are saved. Then
     * actionType is the code, actionId {id, number of maps} and actionResult "OK", or "NO" when
     * the request failed.
     */
    private void handleResponse(PacketData task) {
        String id = String.valueOf(task.requestId);
        int count = 0;
        String result = "NO";
        // Any status other than 1 skips all work and broadcasts "NO" with a count of 0.
        if (task.status == 1) {
            try {
                // Port 8077 marks a file download whose payload is written as raw bytes.
                if (task.port == 8077) {
                    // Example: value "a/b.jpg" is saved as imageDir + "a_b.jpg".
                    String path = ServiceProxy.imageDir + task.value.replaceAll("/", "_");
                    FileOutputStream out = new FileOutputStream(path);
                    out.write(task.payload);
                    out.close();
                    result = "OK";
                    if (task.type == AppConstants.requestCode1023) {
                        // The install starts only after the file has been fully written and
                        // closed.
                        mhdservice.installApk(service, path);
                    }
                } else {
                    // The payload goes through myso.getfrombyte, is decoded as UTF-8 and parsed
                    // into a list of maps whose first entry is a header.
                    ArrayList list = new XmlMapParser(new String(myso.getfrombyte(task.payload), "UTF-8"))
                            .getResultMaps();
                    // A null parse result leaves the result "NO" and the count 0.
                    if (list != null) {
                        // The service's own club-info request (1007 with id 0) is kept out of the
                        // task table.
                        if (task.type != AppConstants.requestCode1007 || task.requestId != 0L) {
                            service.prefs.saveTask(id, String.valueOf(task.type), list);
                        }
                        // The count includes the header: a header plus 5 rows gives 6, and
                        // saveRows receives the 5 rows.
                        count = list.size();
                        result = "OK";
                        if (count > 1) {
                            saveRows(task, new ArrayList(list.subList(1, count)));
                        }
                    }
                }
            } catch (Exception e) {
                // If saveRows throws after count was set, the reply carries that count but "NO".
                result = "NO";
            }
        }
        String[] ids = {id, String.valueOf(count)};
        Intent intent = new Intent(service.replyAction);
        intent.putExtra(AppConstants.actionType, task.type);
        intent.putExtra(AppConstants.actionId, ids);
        intent.putExtra(AppConstants.actionResult, result);
        service.sendBroadcast(intent);
    }

    /**
     * Rows after the header that no screen stores: user profiles (1006, 1051), which pushes look
     * up; the club info that the service asked for itself (1007 with id 0); a user's posts (1039,
     * 1048), which his page reads back from the store; and the lists that the login sync asks for:
     * friends (f 9), follows and fans (f 13, also sent as 1029 when the follow list is empty), the
     * two f 19 lists and their users' posts; the magazine's issues (1061 kind "1", 1062 kind "2"),
     * which its page reads back from the store.
     */
    private void saveRows(PacketData task, ArrayList rows) {
        // The type is compared as a string against the sync code constants below.
        String code = String.valueOf(task.type);
        if (task.type == AppConstants.requestCode1006 || task.type == AppConstants.requestCode1051) {
            service.prefs.saveContactList(rows, service.userId);
        }
        if (task.type == AppConstants.requestCode1007 && task.requestId == 0L) {
            service.prefs.saveFwyList(rows, service.userId);
        }
        if (task.type == AppConstants.requestCode1039 || task.type == AppConstants.requestCode1048) {
            service.prefs.saveWbbList(rows, service.userId, true);
        }
        if (task.type == AppConstants.requestCode1061 || task.type == AppConstants.requestCode1062) {
            String kind = task.type == AppConstants.requestCode1061 ? "1" : "2";
            for (Object row : rows) {
                HashMap map = (HashMap) row;
                // Each issue row is stored by its p1 to p4 fields under its kind.
                service.prefs.saveBookSection(kind, (String) map.get("p1"), (String) map.get("p2"),
                        (String) map.get("p3"), (String) map.get("p4"));
            }
        }
        if (code.equals(AppConstants.syncCode9Sub1)) {
            service.prefs.saveLyList(rows, service.userId);
        }
        if (code.equals(AppConstants.syncCode13Sub1)) {
            service.prefs.saveFollowList(rows, service.userId, 1);
        }
        if (code.equals(AppConstants.syncCode13Sub4)) {
            service.prefs.saveFollowList(rows, service.userId, 2);
        }
        if (code.equals(AppConstants.syncCode19Sub1)) {
            service.prefs.saveWdList(1, rows, service.userId);
        }
        if (code.equals(AppConstants.syncCode19Sub4)) {
            service.prefs.saveWdList(2, rows, service.userId);
        }
        // The posts of the users I follow (19/5/12) and of my fans (19/5/15), newest first and a
        // page a reply: each user's row keeps his latest (p5, the time), the first of equal times.
        if (code.equals(AppConstants.syncCode19Sub12) || code.equals(AppConstants.syncCode19Sub15)) {
            int table = code.equals(AppConstants.syncCode19Sub12) ? 1 : 2;
            HashMap<String, String> shown = new HashMap<String, String>();
            ArrayList users = service.prefs.getWdList(table, service.userId, true);
            for (int i = 0; users != null && i < users.size(); i++) {
                HashMap user = (HashMap) users.get(i);
                // Maps each stored user id (p1) to the time of the latest post already shown
                // (wbsj).
                shown.put((String) user.get("p1"), (String) user.get("wbsj"));
            }
            for (Object item : rows) {
                HashMap post = (HashMap) item;
                String time = (String) post.get("p5");
                String latest = shown.get(post.get("p1"));
                // Times are compared as strings. A post whose user is not in the stored list, or
                // that has no p5, is skipped.
                if (time != null && latest != null && time.compareTo(latest) > 0) {
                    service.prefs.updateWdRecord(table, post);
                    shown.put((String) post.get("p1"), time);
                }
            }
        }
    }
}
