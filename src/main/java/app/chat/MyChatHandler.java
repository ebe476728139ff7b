/*
 * Turns UI event messages from the sjw_mychat screen into actions on its three lists (chat
 * friends, conversations, moments), its dialogs and its stored data. Tap, long-press, profile and
 * "more" events open other screens, grow a list's limit, or show a confirmation dialog. Dialog
 * results then come back as mode12 or mode11 messages. The screen's pendingMode, pendingDeleteId
 * and pendingRequestId fields carry the chosen row from the long-press message to the later
 * dialog-result message, so the LONG event must be handled before its mode12 or mode11 result.
 * Outgoing records are built with Utils.buildRequest, sent with ServiceProxy.submitRecord and
 * mirrored into activity.dataStore.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Routes UI events from the chat screen's lists and dialogs. Each block tests msg.what and/or
 * msg.arg1 on its own, so one message can match more than one block. msg.arg2 is the row index
 * into the matching adapter's items, and msg.obj is the action string.
 */
final class MyChatHandler extends Handler {
    /**
     * The only state the handler holds. Every branch reads and writes the adapters, loader,
     * dataStore and pending fields of this one screen, so anything that must survive between two
     * messages is kept on the activity, not here.
     */
    final sjw_mychat activity;

    /**
     * Takes the screen whose members every message branch uses; nothing else is set up here.
     */
    MyChatHandler(sjw_mychat activity) {
        this.activity = activity;
    }

    /**
     * Runs once per posted message on the Looper this Handler is bound to. The blocks are tested
     * top to bottom with no early return. arg2 is used directly as an index into the matching
     * adapter's items list, so it must refer to the row the event came from.
     */
    @Override
    public final void handleMessage(Message msg) {
        // ---- Chat friend list events (mode08 / tab02) ----
        if (msg.what == AppConstants.mode08 && msg.arg1 == AppConstants.tab02) {
            // The action string picks one of four independent tests below. An unknown string
            // passes through all of them untouched.
            String action = (String) msg.obj;
            // A null action becomes "0". That matches none of the action names below, so the
            // message is ignored.
            if (action == null) {
                action = "0";
            }
            if (action.equals("SEL")) {
                // The row is written to the current-user file before the next screen starts, so
                // that screen can read it.
                Utils.saveToFile((HashMap<String, String>) activity.chatFriendAdapter.items.get(msg.arg2), AppConstants.currentUserFile);
                // memberId comes from "p1" of the same row that was just written to the file. A
                // row without "p1" still overwrites the current-user file but opens no screen.
                String memberId = (String) ((HashMap<String, String>) activity.chatFriendAdapter.items.get(msg.arg2)).get("p1");
                if (memberId != null) {
                    Intent intent = new Intent();
                    // The friend tap opens sjw_chat_new with the default activity transition,
                    // unlike the conversation tap below, which turns it off.
                    intent.setClass(activity, sjw_chat_new.class);
                    // These static fields are set before startActivity so the chat screen sees
                    // them. statusFlag is forced to "0" here, while the conversation path passes
                    // on its existing value.
                    ServiceProxy.userId = "3";
                    ServiceProxy.statusFlag = "0";
                    ServiceProxy.simCode = memberId;
                    // The three extras repeat what the static fields were just given: chat_type
                    // matches userId "3", chat_group matches statusFlag "0" and chat_mem matches
                    // simCode.
                    intent.putExtra("chat_type", "3");
                    intent.putExtra("chat_group", "0");
                    intent.putExtra("chat_mem", memberId);
                    activity.startActivity(intent);
                }
            }

            if (action.equals("LONG")) {
                // Rows with a "py" key get no delete confirmation.
                if (!activity.chatFriendAdapter.items.get(msg.arg2).containsKey("py")) {
                    // The mode12 passed here is the value the mode12 block near the end tests for.
                    // A dialog result therefore comes back through this same handler.
                    activity.loader.showSimpleEditDialog(AppConstants.mode12, "是否从我的聊友中删除", "删除", "返回");
                    // The row index is saved so the mode12 branch and the 1020 result in
                    // MyChatReceiver can find the row after the dialog returns.
                    activity.pendingMode = msg.arg2;
                }
            }

            if (action.equals("LOOK")) {
                // Unlike SEL, LOOK does not check "p1". It always writes the row and opens the
                // profile page.
                Utils.saveToFile((HashMap<String, String>) activity.chatFriendAdapter.items.get(msg.arg2), AppConstants.currentUserFile);
                Intent intent = new Intent();
                // The profile page opens with "iswb" 11 from both lists. The moment list opens it
                // with 22.
                intent.putExtra("iswb", 11);
                intent.setClass(activity, sjw_page.class);
                activity.startActivity(intent);
            }

            if (action.equals("MORE")) {
                // Each "MORE" shows 38 more rows. For example, a limit of 38 becomes 76.
                activity.chatFriendAdapter.pageSize = activity.chatFriendAdapter.pageSize + 38;
                // The order is rebuilt after the limit grows and before notifyDataSetChanged, so
                // the redraw uses items ordered under the new limit.
                activity.chatFriendAdapter.rebuildOrder();
                activity.chatFriendAdapter.notifyDataSetChanged();
            }
        }

        // ---- Conversation list events (arg1 == AppConstants.conversationItem) ----
        if (msg.arg1 == AppConstants.conversationItem) {
            // The action is defaulted the same way as in the friend block, so a null action
            // matches nothing here either.
            String action = (String) msg.obj;
            if (action == null) {
                action = "0";
            }

            if (action.equals("SEL")) {
                // The row is saved before "p1" and "py" are checked. Rows that end up opening
                // nothing still replace the current-user file.
                Utils.saveToFile((HashMap<String, String>) activity.conversationAdapter.items.get(msg.arg2), AppConstants.currentUserFile);
                String memberId = (String) ((HashMap<String, String>) activity.conversationAdapter.items.get(msg.arg2)).get("p1");
                if (memberId != null) {
                    String pyVal = "0";
                    // A missing or null "py" counts as "0". Only "0" rows open the chat, so rows
                    // with any other "py" value do nothing on tap.
                    if (activity.conversationAdapter.items.get(msg.arg2).containsKey("py")) {
                        pyVal = (String) activity.conversationAdapter.items.get(msg.arg2).get("py");
                    }
                    if (pyVal == null) {
                        pyVal = "0";
                    }
                    if (pyVal.equals("0")) {
                        Intent intent = new Intent();
                        intent.setClass(activity, sjw_chat_new.class);
                        // Only userId and simCode are assigned on this path. statusFlag keeps
                        // whatever value it already had, and that value then goes into chat_group.
                        ServiceProxy.userId = "3";
                        ServiceProxy.simCode = memberId;
                        intent.putExtra("chat_type", "3");
                        // chat_group takes the current ServiceProxy.statusFlag, not the fixed "0"
                        // used by the friend list.
                        intent.putExtra("chat_group", ServiceProxy.statusFlag);
                        intent.putExtra("chat_mem", memberId);
                        activity.startActivity(intent);
                        // Zero animation resources turn off the transition into the chat screen.
                        activity.overridePendingTransition(0, 0);
                    }
                }
            }

            if (action.equals("FRIEND")) {
                String targetId;
                String firstChatText;
                String requestId;
                String[] attachmentArray;
                String attachment;
                // targetId is read before the try block, so the permission record and the cleanup
                // after the block still have it when the block fails part way.
                targetId = (String) activity.conversationAdapter.items.get(msg.arg2).get("p1");
                // Setting "py" to "0" first makes this row open the chat on tap and show the
                // single-chat menu on long press.
                activity.conversationAdapter.items.get(msg.arg2).put("py", "0");
                // The list is declared outside the try so the permission record after it can reuse
                // the same list.
                ArrayList<String> sendContent = new ArrayList<String>();
                // Any exception in this block ends it silently and skips the later saves. The
                // permission record and cleanup after the block still run.
                try {
                    // A fresh id is made for each FRIEND action. It ties together the submitted
                    // record, the local message copy ("bh" and "p2") and nothing else.
                    requestId = Utils.newRequestId();
                    firstChatText = "你好";
                    // The greeting is the only content item. The same literal is written
                    // separately into the local copy through sendContent.get(0), and into the
                    // cache body by updateCacheBody below.
                    sendContent.add(firstChatText);
                    // Each profile field falls back to the placeholder text when its key is
                    // absent. A key that is present with a null value gives null.
                    String myName = "未知";
                    if (ServiceProxy.paramMap.containsKey("p3")) {
                        myName = (String) ServiceProxy.paramMap.get("p3");
                    }
                    String myAge = "未知";
                    if (ServiceProxy.paramMap.containsKey("p4")) {
                        myAge = (String) ServiceProxy.paramMap.get("p4");
                    }
                    String myIndustry = "未知";
                    if (ServiceProxy.paramMap.containsKey("p2")) {
                        myIndustry = (String) ServiceProxy.paramMap.get("p2");
                    }
                    // "p33" is read with get rather than containsKey, so an absent key and a null
                    // value both leave the photo at "0".
                    String photoList = (String) ServiceProxy.paramMap.get("p33");
                    String myPhoto = "0";
                    if (photoList != null) {
                        // Only a "p33" value with exactly three '|' parts supplies the photo, and
                        // the third part is used. "a|b|c" gives "c"; any other shape leaves "0".
                        attachmentArray = photoList.split("\\|");
                        if (attachmentArray.length == 3) {
                            attachment = attachmentArray[2];
                            myPhoto = attachment;
                        }
                    }
                    // The four entries are name, age, industry and photo, in that order.
                    // buildRequest receives the list as its last argument, so the order is part of
                    // the record.
                    ArrayList<String> myInfo = new ArrayList<String>();
                    myInfo.add(myName);
                    myInfo.add(myAge);
                    myInfo.add(myIndustry);
                    myInfo.add(myPhoto);
                    // buildRecord takes its arguments by position, so reordering them changes the
                    // record.
                    String sendBody = Utils.buildRequest(ServiceProxy.configFlag, ServiceProxy.statusFlag, activity.selfId,
                            "0", "0", targetId, "0", requestId, "3", "1", sendContent, ServiceProxy.levelCode, myInfo);
                    // The same requestId goes into the record and into "bh" and "p2" of the local
                    // copy. This ties the saved message to the submitted one.
                    ServiceProxy.submitRecord(requestId, AppConstants.requestCode1011, "0", sendBody);
                    // Save the sent message locally
                    HashMap<String, String> msgTmp = new HashMap<String, String>();
                    msgTmp.put("j", activity.selfId);
                    msgTmp.put("m", targetId);
                    msgTmp.put("h", ServiceProxy.statusFlag);
                    msgTmp.put("bh", requestId);
                    msgTmp.put("p1", sendContent.get(0));
                    msgTmp.put("p2", requestId);
                    // The timestamp is taken when the local copy is built, to the second. It is
                    // not tied to any reply to the submitted record.
                    msgTmp.put("p3", Utils.formatNow("yyyy-MM-dd HH:mm:ss"));
                    msgTmp.put("q1", myName);
                    msgTmp.put("q2", myAge);
                    msgTmp.put("q3", myIndustry);
                    msgTmp.put("q4", myPhoto);
                    // zt is set to its fixed sent text when the copy is saved. This code does not
                    // wait for a server result before marking it.
                    msgTmp.put("zt", "已发送");
                    msgTmp.put("f", ServiceProxy.configFlag);
                    msgTmp.put("ss", "1");
                    // "f", "ss" and "kk" carry configFlag and the fixed values "1" and "3",
                    // matching the "3" chat type used when opening the chat screen.
                    msgTmp.put("kk", "3");
                    // stp, snc and sex are added only when p33, p2 and p4 all exist. snc and sex
                    // take the raw map values, not the defaulted locals.
                    if (!ServiceProxy.paramMap.containsKey("p33") ||
                            !ServiceProxy.paramMap.containsKey("p2") ||
                            !ServiceProxy.paramMap.containsKey("p4")) {
                        // photo/snc/sex not available
                    } else {
                        // Because "p33" is known to exist here, stp gets the parsed third part, or
                        // "0" when the value does not split into exactly three parts.
                        msgTmp.put("stp", myPhoto);
                        msgTmp.put("snc", (String) ServiceProxy.paramMap.get("p2"));
                        msgTmp.put("sex", (String) ServiceProxy.paramMap.get("p4"));
                    }
                    // The conversation key is selfId followed by targetId, the same form the
                    // mode11 deletion uses.
                    activity.dataStore.saveMessage(msgTmp, "1", activity.selfId + targetId, "2", activity.selfId);
                    // msgTmp is emptied right after saveMessage returns. Any later read of this
                    // map object sees no entries.
                    msgTmp.clear();
                    // The second record has a configFlag of "9", a statusFlag of "0", a tenth
                    // argument of "5", the single content item "1" and no info list.
                    ArrayList<String> notifyContent = new ArrayList<String>();
                    notifyContent.add("1");
                    String notifyBody = Utils.buildRequest("9", "0", activity.selfId, "0", "0", targetId, "0",
                            Utils.newRequestId(), "3", "5", notifyContent, ServiceProxy.levelCode, null);
                    // This record is submitted with id "0" and code 0, while its body carries a
                    // fresh request id.
                    ServiceProxy.submitRecord("0", 0, "0", notifyBody);
                    // saveLyRecord receives the conversation row after its "py" was set to "0" at
                    // the top of this action.
                    activity.dataStore.saveLyRecord((HashMap) activity.conversationAdapter.items.get(msg.arg2), activity.selfId);
                    // The cached body text repeats the greeting literal. Changing firstChatText
                    // without changing this keeps the two out of step.
                    activity.dataStore.updateCacheBody("9", "3", activity.selfId, targetId, "你好");
                } catch (Exception e) {
                    // ignore
                }
                String permissionId;
                // The permission record gets its own id, separate from requestId, and it is made
                // even when the try block failed.
                permissionId = Utils.newRequestId();
                // sendContent is reused. Clearing it drops the greeting, so this record carries
                // only "2".
                sendContent.clear();
                sendContent.add("2");
                // This is the same "16" record the mode12 branch sends, except the tenth argument
                // is "3" instead of "2". It is sent under 1047 instead of 1046.
                String permissionBody = Utils.buildRequest("16", "0", activity.selfId, "0", "0", targetId, "0",
                        permissionId, "1", "3", sendContent, ServiceProxy.levelCode, null);
                // This record is submitted under requestCode1047 with "0" as its third argument,
                // like the FRIEND greeting.
                ServiceProxy.submitRecord(permissionId, AppConstants.requestCode1047, "0", permissionBody);
                // Both "me1" and "me2" entries for the selfId/targetId pair are removed. The
                // mode12 branch instead adds an entry with "2" for the pair.
                activity.dataStore.deleteBlacklistEntry(activity.selfId, targetId, "me1");
                activity.dataStore.deleteBlacklistEntry(activity.selfId, targetId, "me2");
                // Pending requests under msgAddKey for this target are deleted, so the accepted
                // request does not come back on refresh.
                activity.dataStore.deleteRequests(AppConstants.msgAddKey, targetId);
                // The refresh comes last so the list reflects the removed flags and entries.
                activity.refresh();
            }

            if (action.equals("LONG")) {
                // "py" is defaulted as in SEL: absent or null means "0". That value picks which of
                // the two menus is shown.
                String pyLong = "0";
                if (activity.conversationAdapter.items.get(msg.arg2).containsKey("py")) {
                    pyLong = (String) activity.conversationAdapter.items.get(msg.arg2).get("py");
                }
                if (pyLong == null) {
                    pyLong = "0";
                }
                if (pyLong.equals("0")) {
                    // pendingDeleteId is assigned before the null check. A row without "p1" still
                    // overwrites any earlier pending id, but shows no dialog.
                    activity.pendingDeleteId = (String) activity.conversationAdapter.items.get(msg.arg2).get("p1");
                    if (activity.pendingDeleteId != null) {
                        // Both menus post mode11. The mode11 block compares the chosen button
                        // label against these exact strings, so the labels must stay identical.
                        activity.loader.showListDialog(AppConstants.mode11, "是否删除", "",
                                new String[]{"删除单聊", "返回"});
                    }
                } else {
                    // Rows with a "py" other than "0" get the same pendingDeleteId handling, but a
                    // menu whose first choice removes the friend request.
                    activity.pendingDeleteId = (String) activity.conversationAdapter.items.get(msg.arg2).get("p1");
                    if (activity.pendingDeleteId != null) {
                        activity.loader.showListDialog(AppConstants.mode11, "是否删除", "",
                                new String[]{"删除好友请求", "返回"});
                    }
                }
            }

            if (action.equals("LOOK")) {
                // Same as the friend-list LOOK: the row is saved and the profile page opens with
                // "iswb" 11, with no "p1" check.
                Utils.saveToFile((HashMap<String, String>) activity.conversationAdapter.items.get(msg.arg2), AppConstants.currentUserFile);
                Intent intent = new Intent();
                intent.putExtra("iswb", 11);
                intent.setClass(activity, sjw_page.class);
                activity.startActivity(intent);
            }

            if (action.equals("MORE")) {
                // The conversation limit grows by 38, the same step the friend list uses. For
                // example, 38 becomes 76.
                activity.conversationAdapter.maxCount = activity.conversationAdapter.maxCount + 38;
                // The list is re-sorted before notifyDataSetChanged, so the redraw sees the
                // re-sorted items under the new limit.
                activity.conversationAdapter.sortByLastSeen();
                activity.conversationAdapter.notifyDataSetChanged();
            }
        }

        // ---- Moment list events (arg1 == AppConstants.momentItem) ----
        if (msg.arg1 == AppConstants.momentItem) {
            String action = (String) msg.obj;

            if (action.equals("GETM")) {
                // Only the limit changes and the list redraws. There is no reload, unlike the
                // other two lists.
                activity.momentAdapter.limit = activity.momentAdapter.limit + 38;
                activity.momentAdapter.notifyDataSetChanged();
            }

            if (action.equals("SELECT")) {
                // The target id comes from the moment row, but the profile saved below comes from
                // the local contact lookup, not from the row itself.
                String targetId = (String) activity.momentAdapter.items.get(msg.arg2).get("p1");
                HashMap<String, Object> userInfo = activity.dataStore.getContact(targetId);
                // Nothing happens if the user is not found locally.
                if (userInfo != null) {
                    // The looked-up contact map, not the moment row, becomes the current-user file
                    // that sjw_page is opened after.
                    Utils.saveToFile(userInfo, AppConstants.currentUserFile);
                    Intent intent = new Intent();
                    intent.putExtra("iswb", 22);
                    // The new-moment mark is cleared both in storage and in the row ("newwb" "0"),
                    // so the list redraws without it before the page opens.
                    activity.dataStore.markLyNew(false, targetId);
                    activity.momentAdapter.items.get(msg.arg2).put("newwb", "0");
                    activity.momentAdapter.notifyDataSetChanged();
                    intent.setClass(activity, sjw_page.class);
                    activity.startActivity(intent);
                }
            }

            // DISTP1, DISTP2 and DISTP3 build the same photo lists and differ only in the starting
            // "pos": 0, 1 or 2.
            if (action.equals("DISTP1")) {
                // "wbtp" is read first. A null value is treated like "0", which sends the code
                // down the single-profile-photo path.
                String wbtpAll = (String) activity.momentAdapter.items.get(msg.arg2).get("wbtp");
                String myPhoto = "0";
                String photoListStr = (String) activity.momentAdapter.items.get(msg.arg2).get("p33");
                // The fallback photo is the first of the three "p33" parts, whereas the FRIEND
                // path takes the third.
                if (photoListStr != null) {
                    String[] pa = photoListStr.split("\\|");
                    if (pa.length == 3) {
                        myPhoto = pa[0];
                    }
                }
                if (wbtpAll == null) {
                    wbtpAll = "0";
                }

                // bigs and smalls are always filled in pairs, so they keep equal length and index
                // i in one matches index i in the other.
                ArrayList<String> bigs = new ArrayList<String>();
                ArrayList<String> smalls = new ArrayList<String>();
                if (wbtpAll.equals("0")) {
                    // With no "wbtp", at most the single profile photo is shown. Both lists stay
                    // empty if that photo is "0".
                    if (myPhoto != null && !myPhoto.equals("0")) {
                        bigs.add(myPhoto);
                        smalls.add(myPhoto);
                    }
                } else {
                    // "wbtp" holds comma-separated entries, each split on '|'. Entries with fewer
                    // than three parts are skipped. The first entry's small image is part 1, and
                    // later entries use part 2. For example, "A|B|C,D|E|F" gives bigs [A, D] and
                    // smalls [B, F].
                    String[] al = wbtpAll.split(",");
                    // i counts every comma entry, including skipped ones. If the first entry has
                    // fewer than three parts, the next valid entry already uses part 2. For
                    // example, "X|Y,A|B|C" gives bigs [A] and smalls [C].
                    for (int i = 0; i < al.length; i++) {
                        String[] p2 = al[i].split("\\|");
                        if (p2.length > 2) {
                            bigs.add(p2[0]);
                            if (i == 0) {
                                smalls.add(p2[1]);
                            } else {
                                smalls.add(p2[2]);
                            }
                        }
                    }
                }
                Intent intent = new Intent();
                intent.setClass(activity, photolist.class);
                intent.putStringArrayListExtra("adp", bigs);
                intent.putStringArrayListExtra("adpsmall", smalls);
                // The lists and this starting index are the only data handed to photolist.
                intent.putExtra("pos", 0);
                activity.startActivity(intent);
            }

            // DISTP2 repeats DISTP1 line for line. A change to the parsing in one block has to be
            // copied to the other two.
            if (action.equals("DISTP2")) {
                String wbtpAll = (String) activity.momentAdapter.items.get(msg.arg2).get("wbtp");
                String myPhoto = "0";
                String photoListStr = (String) activity.momentAdapter.items.get(msg.arg2).get("p33");
                if (photoListStr != null) {
                    String[] pa = photoListStr.split("\\|");
                    if (pa.length == 3) {
                        myPhoto = pa[0];
                    }
                }
                if (wbtpAll == null) {
                    wbtpAll = "0";
                }

                ArrayList<String> bigs = new ArrayList<String>();
                ArrayList<String> smalls = new ArrayList<String>();
                if (wbtpAll.equals("0")) {
                    if (myPhoto != null && !myPhoto.equals("0")) {
                        bigs.add(myPhoto);
                        smalls.add(myPhoto);
                    }
                } else {
                    String[] al = wbtpAll.split(",");
                    for (int i = 0; i < al.length; i++) {
                        String[] p2 = al[i].split("\\|");
                        if (p2.length > 2) {
                            bigs.add(p2[0]);
                            if (i == 0) {
                                smalls.add(p2[1]);
                            } else {
                                smalls.add(p2[2]);
                            }
                        }
                    }
                }
                Intent intent = new Intent();
                intent.setClass(activity, photolist.class);
                intent.putStringArrayListExtra("adp", bigs);
                intent.putStringArrayListExtra("adpsmall", smalls);
                // DISTP2 starts the photo screen at index 1.
                intent.putExtra("pos", 1);
                activity.startActivity(intent);
            }

            // DISTP3 is the third copy of the same parsing and differs only in its starting index.
            if (action.equals("DISTP3")) {
                String wbtpAll = (String) activity.momentAdapter.items.get(msg.arg2).get("wbtp");
                String myPhoto = "0";
                String photoListStr = (String) activity.momentAdapter.items.get(msg.arg2).get("p33");
                if (photoListStr != null) {
                    String[] pa = photoListStr.split("\\|");
                    if (pa.length == 3) {
                        myPhoto = pa[0];
                    }
                }
                if (wbtpAll == null) {
                    wbtpAll = "0";
                }

                ArrayList<String> bigs = new ArrayList<String>();
                ArrayList<String> smalls = new ArrayList<String>();
                if (wbtpAll.equals("0")) {
                    if (myPhoto != null && !myPhoto.equals("0")) {
                        bigs.add(myPhoto);
                        smalls.add(myPhoto);
                    }
                } else {
                    String[] al = wbtpAll.split(",");
                    for (int i = 0; i < al.length; i++) {
                        String[] p2 = al[i].split("\\|");
                        if (p2.length > 2) {
                            bigs.add(p2[0]);
                            if (i == 0) {
                                smalls.add(p2[1]);
                            } else {
                                smalls.add(p2[2]);
                            }
                        }
                    }
                }
                Intent intent = new Intent();
                intent.setClass(activity, photolist.class);
                intent.putStringArrayListExtra("adp", bigs);
                intent.putStringArrayListExtra("adpsmall", smalls);
                // DISTP3 starts the photo screen at index 2.
                intent.putExtra("pos", 2);
                activity.startActivity(intent);
            }
        }

        // This block tests only msg.what, so it runs regardless of arg1, after any list block that
        // also matched.
        if (msg.what == 100101) {
            // Nothing is measured while firstPhoto is still null.
            if (activity.momentAdapter.firstPhoto != null) {
                // getWidth returns 0 for a view that has not been laid out yet. In that case
                // itemWidth becomes 10 and that value is still saved.
                int wb1 = activity.momentAdapter.avatarView.getWidth();
                // itemWidth is twice avatarView's width plus 10. A 100 px view gives 210.
                activity.momentAdapter.itemWidth = wb1 * 2 + 10;
                // imageSize is taken from firstPhoto's current width, with the same layout caveat
                // as avatarView.
                activity.momentAdapter.imageSize = activity.momentAdapter.firstPhoto.getWidth();
                // Both widths are saved under dipKey-prefixed keys before loaded is set and the
                // list redraws.
                activity.dataStore.saveSetting(AppConstants.dipKey + "wb1", String.valueOf(activity.momentAdapter.itemWidth));
                activity.dataStore.saveSetting(AppConstants.dipKey + "wb2", String.valueOf(activity.momentAdapter.imageSize));
                // loaded is set only here, inside the firstPhoto check. A message that arrives
                // while firstPhoto is null leaves loaded and the saved settings unchanged.
                activity.momentAdapter.loaded = true;
                activity.momentAdapter.notifyDataSetChanged();
            }
        }

        // ---- Delete chat friend from list (mode12) ----
        if (msg.what == AppConstants.mode12) {
            // "0" doubles as the marker for "no peer", so the whole send sequence is skipped when
            // the row has no "p1".
            String peerId2 = "0";
            // The row comes from pendingMode, set by the friend-list LONG event. A row without
            // "p1" leaves "0", and then nothing is sent.
            if (activity.chatFriendAdapter.items.get(activity.pendingMode).containsKey("p1")) {
                peerId2 = (String) activity.chatFriendAdapter.items.get(activity.pendingMode).get("p1");
            }
            if (!peerId2.equals("0")) {
                // pendingRequestId holds the removal id only until the permission id replaces it
                // below.
                activity.pendingRequestId = Utils.newRequestId();
                String sendBody2 = Utils.buildRequest(ServiceProxy.configFlag, "0", activity.selfId,
                        "0", "0", peerId2, "0", activity.pendingRequestId, "1", "3", null, ServiceProxy.levelCode, null);
                // This is the only submitRecord in the handler that passes actionMyChat as its
                // third argument. Every other call here passes "0".
                ServiceProxy.submitRecord(activity.pendingRequestId, AppConstants.requestCode1020,
                        AppConstants.actionMyChat, sendBody2);
                // MyChatReceiver hides this indicator when a 1017 or 1020 result arrives. The
                // loaderClose branch also hides it.
                activity.loader.showLoadingBar();
                // The permission record carries the single content item "2" and, unlike the FRIEND
                // version, uses "2" as its tenth argument.
                ArrayList<String> sendContent2 = new ArrayList<String>();
                sendContent2.add("2");
                String permissionId2 = Utils.newRequestId();
                activity.pendingRequestId = permissionId2;
                String permissionBody2 = Utils.buildRequest("16", "0", activity.selfId, "0", "0", peerId2, "0",
                        permissionId2, "1", "2", sendContent2, ServiceProxy.levelCode, null);
                // The permission record is submitted under requestCode1046 right after the removal
                // record, without waiting for the removal's result.
                ServiceProxy.submitRecord(permissionId2, AppConstants.requestCode1046, "0", permissionBody2);
                // Save friend permission
                activity.dataStore.addBlacklistEntry(activity.selfId, peerId2, "2", 1);
            }
        }

        // ---- Loader close (loaderClose) ----
        if (msg.what == AppConstants.loaderClose) {
            // This only hides the loading bar and touches no list or pending field. It is the same
            // bar the mode12 branch shows.
            activity.loader.dismissLoadingBar();
        }

        // ---- Delete conversation (mode11) ----
        if (msg.what == AppConstants.mode11) {
            // Only the two exact button labels act. Any other label, including the cancel
            // button's, and a null result both leave storage untouched.
            String response = (String) msg.obj;
            if (response != null) {
                if (response.equals("删除单聊")) {
                    // Both choices delete the conversation stored under selfId + pendingDeleteId.
                    // They then differ only in whether the single chat or the friend request is
                    // removed.
                    activity.dataStore.deleteByXxfz(ServiceProxy.configFlag, activity.selfId + activity.pendingDeleteId);
                    // The cache entry is removed by pendingDeleteId alone, while the stored
                    // conversation above is found under the selfId + pendingDeleteId key.
                    activity.dataStore.deleteCacheHydl(activity.pendingDeleteId);
                    // The list is refreshed after both deletions, so it no longer shows the
                    // removed conversation.
                    activity.refresh();
                }
                if (response.equals("删除好友请求")) {
                    activity.dataStore.deleteByXxfz(ServiceProxy.configFlag,
                            activity.selfId + activity.pendingDeleteId);
                    // For the friend-request choice, the friend-request cache entry for
                    // pendingDeleteId is removed instead of the single-chat cache entry.
                    activity.dataStore.deleteCacheHydlFriend(activity.pendingDeleteId);
                    // The list is refreshed last here too, after both deletions for the friend
                    // request.
                    activity.refresh();
                }
            }
        }
    }
}
