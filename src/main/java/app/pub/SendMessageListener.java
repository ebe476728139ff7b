/*
 * Send-button handler for a dialog that sends a note to another user and, for each checked box,
 * also sends a report, block or invite request. Unless configFlag is "9", the note goes out
 * through remoteService.authorize and is stored locally along with the last-word text. Each
 * section has its own try block, so a failure in one does not stop the next. Finally it dismisses
 * the owner's dialog and posts owner.requestId to owner.handler, whether or not the requests
 * succeeded.
 */
package app.pub;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;

final class SendMessageListener implements View.OnClickListener {
    private final CheckBox checkBoxReport;
    private final CheckBox checkBoxBlock;
    private final CheckBox checkBoxInvite;
    private final EditText commentEditText;
    private final String userId;
    private final String roomId;
    private final String tag;
    final DialogManager owner;

    SendMessageListener(DialogManager owner, EditText commentEditText, String userId, String roomId, String tag, CheckBox checkBoxReport, CheckBox checkBoxBlock, CheckBox checkBoxInvite) {
        this.owner = owner;
        this.commentEditText = commentEditText;
        this.userId = userId;
        this.roomId = roomId;
        this.tag = tag;
        this.checkBoxReport = checkBoxReport;
        this.checkBoxBlock = checkBoxBlock;
        this.checkBoxInvite = checkBoxInvite;
    }

    @Override
    public void onClick(View view) {
        // 取出单独留言
        String comment = commentEditText.getText().toString();
        // An empty field falls back to the default greeting, so the note parameter is never an
        // empty string.
        if (comment == null) {
            comment = "你好";
        }
        if (comment.length() <= 0) {
            comment = "你好";
        }

        //发送服务器记录
        if (!ServiceProxy.configFlag.equals("9")) {
            // Any exception while building, sending or saving the note is swallowed, and the
            // report, block and invite steps below still run.
            try {
                String msgId = Utils.newRequestId();

                ArrayList<String> noteParams = new ArrayList<>();
                noteParams.add(comment);

                // Each profile value falls back to the literal placeholder when its key is absent
                // from paramMap. A key that is present but mapped to null stays null.
                String p3 = ServiceProxy.paramMap.containsKey("p3") ? ServiceProxy.paramMap.get("p3") : "未知";
                String p4 = ServiceProxy.paramMap.containsKey("p4") ? ServiceProxy.paramMap.get("p4") : "未知";
                String p2 = ServiceProxy.paramMap.containsKey("p2") ? ServiceProxy.paramMap.get("p2") : "未知";

                // Only the third field of a pipe-separated p33 is used: "x|y|z" gives "z", while
                // "x|y" or a missing p33 leaves ftval at "0".
                String p33All = ServiceProxy.paramMap.get("p33");
                String ftval = "0";
                if (p33All != null) {
                    String p33Arr[] = p33All.split("\\|");
                    if (p33Arr.length == 3) {
                        ftval = p33Arr[2];
                    }
                }

                ArrayList<String> profileParams = new ArrayList<>();
                profileParams.add(p3);
                profileParams.add(p4);
                profileParams.add(p2);
                profileParams.add(ftval);

                // noteParams carries the note. profileParams is ordered p3, p4, p2, ftval.
                String sendMsg = Utils.buildRequest(ServiceProxy.configFlag, this.userId, this.roomId, "0", "0", this.tag,
                        "0", msgId, "3", "1", noteParams, ServiceProxy.levelCode, profileParams);
                // The same msgId ties this outgoing request to the local record saved below, which
                // stores it as both "bh" and "p2".
                ServiceProxy.remoteService.authorize(msgId, AppConstants.requestCode1011, "0", sendMsg);

                // 记录聊天记录
                HashMap<String, String> message = new HashMap<>();
                // Builds the local chat record under short keys: room, tag and user ids, the note,
                // a timestamp, the four profile values, a sent status and the current configFlag.
                message.put("j", roomId);
                message.put("m", this.tag);
                message.put("h", userId);
                message.put("bh", msgId);
                message.put("p1", noteParams.get(0));
                message.put("p2", msgId);
                message.put("p3", Utils.formatNow("yyyy-MM-dd HH:mm:ss"));
                message.put("q1", p3);
                message.put("q2", p4);
                message.put("q3", p2);
                message.put("q4", ftval);
                message.put("zt", "已发送");
                message.put("f", ServiceProxy.configFlag);
                message.put("ss", "1");
                message.put("kk", "3");

                // The stp, snc and sex extras are added only when p25, p2 and p4 are all present
                // in paramMap.
                if (ServiceProxy.paramMap.containsKey("p25")) {
                    if (ServiceProxy.paramMap.containsKey("p2")) {
                        if (ServiceProxy.paramMap.containsKey("p4")) {
                            message.put("stp", ftval);
                            message.put("snc", ServiceProxy.paramMap.get("p2"));
                            message.put("sex", ServiceProxy.paramMap.get("p4"));
                        }
                    }
                }

                // The record is saved under the room id joined with the tag. The last-word call
                // rereads the edit text, so an empty field is stored empty rather than as the
                // fallback greeting.
                owner.settings.saveMessage(message, "1", this.roomId + this.tag, "2", this.roomId);
                owner.settings.saveLastWord(ServiceProxy.configFlag, this.userId, this.roomId, this.tag, commentEditText.getText().toString());
                message.clear();
            } catch (Exception e) {
            }
        }


        //勾选举报
        if (checkBoxReport.isChecked()) {
            // The report path sends two requests: a code "9" request through authorize that
            // carries the profile list, then a code "16" request through submitRecord with
            // parameter "2". It then removes the local blacklist entries for "me1" and "me2".
            try {
                String p2 = "未知";
                String p4 = "未知";
                String p3 = "未知";

                String ftval = "0";
                p3 = ServiceProxy.paramMap.containsKey("p3") ? ServiceProxy.paramMap.get("p3") : "未知";
                p4 = ServiceProxy.paramMap.containsKey("p4") ? ServiceProxy.paramMap.get("p4") : "未知";
                p2 = ServiceProxy.paramMap.containsKey("p2") ? ServiceProxy.paramMap.get("p2") : "未知";
                // Unlike the note path, a p33 without three fields is passed through whole here,
                // so "x|y" stays "x|y", and a missing p33 gives the placeholder instead of "0".
                if (ServiceProxy.paramMap.containsKey("p33")) {
                    ftval = ServiceProxy.paramMap.get("p33");
                    try {
                        String p33Arr[] = ftval.split("\\|");
                        if (p33Arr.length == 3) {
                            ftval = p33Arr[2];
                        }
                    } catch (Exception e) {
                        ftval = "0";
                    }

                } else {
                    ftval = "未知";
                }

                ArrayList<String> paramList = new ArrayList<>();
                paramList.add(p3);
                paramList.add(p4);
                paramList.add(p2);
                paramList.add(ftval);

                String msgId = Utils.newRequestId();
                // The note parameter list is null here; only the profile list is sent.
                String sendMsg = Utils.buildRequest("9", "0", this.roomId, "0", "0", this.tag,
                        "0", msgId, "3", "4", null, ServiceProxy.levelCode, paramList);
                ServiceProxy.remoteService.authorize(msgId, AppConstants.requestCode1019, "0", sendMsg);

                String ss = Utils.newRequestId();
                ArrayList<String> paramb = new ArrayList<>();
                paramb.add("2");
                String sendm = Utils.buildRequest("16", "0", this.roomId, "0", "0", this.tag,
                        "0", ss, "1", "3", paramb, ServiceProxy.levelCode, null);
                ServiceProxy.submitRecord(ss, AppConstants.requestCode1047, "0", sendm);

                owner.settings.deleteBlacklistEntry(this.roomId, this.tag, "me1");
                owner.settings.deleteBlacklistEntry(this.roomId, this.tag, "me2");

            } catch (Exception e) {
            }
        }

        //勾选拉黑
        if (checkBoxBlock.isChecked()) {
            try {
                // Blocking sends two code "13" requests through submitRecord. The first is keyed
                // by tag with no parameters; the second puts roomId in the tag position and
                // carries parameter "1".
                String sendId = Utils.newRequestId();
                String sendMsg = Utils.buildRequest("13", "0", this.roomId, "0", "0", this.tag,
                        "0", sendId, "1", "2", null, ServiceProxy.levelCode, null);
                ServiceProxy.submitRecord(sendId, AppConstants.requestCode1031, "0", sendMsg);

                ArrayList<String> params2 = new ArrayList<>();
                params2.add("1");

                String msgId = Utils.newRequestId();
                String sendMsg2 = Utils.buildRequest("13", "0", this.roomId, "0", "0", this.roomId,
                        "0", msgId, "1", "1", params2, ServiceProxy.levelCode, null);
                ServiceProxy.submitRecord(msgId, AppConstants.requestCode1029, "0", sendMsg2);
            } catch (Exception e) {
            }
        }

        //勾选邀请
        if (checkBoxInvite.isChecked()) {
            // Mirrors the block pair with code "19". The first request goes through
            // remoteService.authorize, the second through ServiceProxy.submitRecord.
            try {
                String sendId = Utils.newRequestId();
                String sendMsg = Utils.buildRequest("19", "0", this.roomId, "0", "0", this.tag,
                        "0", sendId, "1", "2", null, ServiceProxy.levelCode, null);
                ServiceProxy.remoteService.authorize(sendId, AppConstants.requestCode1034, "0", sendMsg);

                ArrayList<String> params2 = new ArrayList<>();
                params2.add("1");

                String sendId2 = Utils.newRequestId();
                String sendMsg2 = Utils.buildRequest("19", "0", this.roomId, "0", "0", this.roomId,
                        "0", sendId2, "1", "1", params2, ServiceProxy.levelCode, null);
                ServiceProxy.submitRecord(sendId2, AppConstants.requestCode1035, "0", sendMsg2);
            } catch (Exception e) {
            }
        }

        // Runs whether or not any request succeeded. The empty Message carries only
        // owner.requestId as its what code.
        owner.dialog.dismiss();
        Message message2 = new Message();
        message2.what = owner.requestId;
        owner.handler.sendMessage(message2);
    }
}
