/*
 * Runs on the thread that owns the handler and turns messages from dialogs, list items and the
 * voice level thread into actions on sjw_chat_new. msg.what selects the kind of message, and arg1,
 * arg2 and obj carry the details. List item taps play media or open a profile, requesting the
 * profile first when it is not stored locally. Emoji picks are appended to the input as image
 * spans, and level readings drive the recording dialog. A gender choice sends an update whose
 * reply ChatReceiver applies, and an area choice switches the group chat and calls initChat again.
 */
package app.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

final class ChatHandler extends Handler {
    final sjw_chat_new chat;

    ChatHandler(sjw_chat_new sjw_chat_new1) {
        chat = sjw_chat_new1;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == AppConstants.mode01) {
            chat.dialogHelper.dismissLoadingBar();
        }
        if (msg.what == AppConstants.mode08) {
            if (msg.arg1 == AppConstants.tab04) {
                String action = (String) msg.obj;
                int position = msg.arg2;

                // A position with no item yields an empty map, so every containsKey check below
                // fails and the tap does nothing.
                HashMap<String, Object> itemMap = chat.chatAdapter.getItemMap(position);
                if (itemMap == null) {
                    itemMap = new HashMap<String, Object>();
                }

                // Item key "ss" selects the medium and "p1" holds its location: "2" plays audio,
                // "3" plays video, and any other value is ignored.
                if (action.equals("play")) {
                    if (itemMap.containsKey("ss") && itemMap.containsKey("p1")) {
                        String audioUrl = (String) itemMap.get("p1");
                        String audioKind = (String) itemMap.get("ss");
                        if (audioKind.equals("2")) {
                            chat.playAudio(audioUrl);
                        }
                        if (audioKind.equals("3")) {
                            chat.playVideo(audioUrl);
                        }
                    }
                }

                if (action.equals("msg")) {
                    // In chatKind "3", a page opens only when the tapped sender "j" equals
                    // memberId and extras exist; no lookup is made.
                    if (chat.chatKind.equals("3")) {
                        if (itemMap.containsKey("j")) {
                            String memberId = (String) itemMap.get("j");
                            if (chat.extras != null && memberId.equals(chat.memberId)) {
                                Intent intent = new Intent();
                                intent.putExtra("iswb", 11);
                                intent.setClass(chat, sjw_page.class);
                                chat.startActivity(intent);
                            }
                        }
                    } else {
                        if (itemMap.containsKey("j")) {
                            // Other kinds look up sender "j" in local contacts. A hit is written
                            // to currentUserFile before sjw_page starts, and the map is cleared
                            // afterwards, so only the file copy remains.
                            HashMap<String, String> targetInfo = chat.dataService.getContact((String) itemMap.get("j"));
                            if (targetInfo != null) {
                                Utils.saveToFile(targetInfo, AppConstants.currentUserFile);
                                Intent intent = new Intent();
                                intent.putExtra("iswb", 11);
                                intent.setClass(chat, sjw_page.class);
                                chat.startActivity(intent);
                                targetInfo.clear();
                            } else {
                                // A miss shows a please-retry toast and requests the profile
                                // through submitRecord with requestCode1006; nothing here retries,
                                // so the user must tap again later.
                                chat.messageId = Utils.newRequestId();
                                chat.dialogHelper.showToast("用户资料下载中,请稍后再试");
                                ArrayList<String> paramList = new ArrayList<String>();
                                paramList.add((String) itemMap.get("j"));
                                String data = Utils.buildRequest("1", "0", chat.selfId, "0", "0", chat.selfId, "0", chat.messageId, "2", "1", paramList, ServiceProxy.levelCode, null);
                                ServiceProxy.submitRecord(chat.messageId, AppConstants.requestCode1006, "0", data);
                            }
                        }
                    }
                }
            }
            if (msg.arg1 == AppConstants.tab03) {
                // Emoji pick: arg2 indexes ServiceProxy.emojiNames.
                String expression = ServiceProxy.emojiNames.get(msg.arg2);
                if (expression != null) {
                    Bitmap bitmap = Utils.decodeFile(expression);
                    if (bitmap != null) {
                        ImageSpan span = new ImageSpan(bitmap);
                        // The span text is "|u" plus the first four characters of the emoji name,
                        // six characters in all, which matches the 0 to 6 range the image covers.
                        // The name needs at least four characters for substring.
                        SpannableString ss = new SpannableString("|u" + expression.substring(0, 4));
                        ss.setSpan(span, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        chat.inputEdit.append(ss);
                    }
                }
                // The dialog closes even when the name or its bitmap was missing.
                chat.dialogHelper.dismissDialog();
            }
        }
        if (msg.what == AppConstants.mode10) {
            if (msg.arg1 == 1) {
                int volumeLevel = msg.arg2;
                // Integer division scales the raw amplitude into progress: 20000 gives 50, and
                // anything under 400 gives 0.
                chat.progressDialog.setProgress(volumeLevel / 400);
            }
        }
        if (msg.what == AppConstants.mode18) {
            if (msg.arg1 == 2) {
                // arg1 2 closes the chat; arg1 1 carries the chosen gender text in obj.
                chat.exitChat();
            }
            if (msg.arg1 == 1) {
                String kindText = (String) msg.obj;
                if (kindText.equals("男性")) {
                    chat.messageId = Utils.newRequestId();
                    ArrayList<String> paramList = new ArrayList<String>();
                    paramList.add("2");
                    paramList.add("男性");
                    // typedText keeps the chosen value so that, when the requestCode1014 reply
                    // arrives, ChatReceiver can write it into paramMap p4 and extList.
                    chat.typedText = "男性";

                    String data = Utils.buildRequest("1", "0", chat.selfId, "0", "0", chat.selfId, "0", chat.messageId, "1", "3", paramList, ServiceProxy.levelCode, chat.extList);

                    // The male choice goes through ServiceProxy.submitRecord, while the female
                    // choice below calls remoteService.authorize directly. Both store the message
                    // id under requestCode1014 in extraMap, and ChatReceiver compares that id with
                    // the reply's id.
                    ServiceProxy.submitRecord(chat.messageId, AppConstants.requestCode1014, AppConstants.actionChat, data);
                    ServiceProxy.extraMap.put(AppConstants.requestCode1014, chat.messageId);
                }
                if (kindText.equals("女性")) {
                    chat.messageId = Utils.newRequestId();
                    ArrayList<String> paramList = new ArrayList<String>();
                    paramList.add("2");
                    paramList.add("女性");
                    chat.typedText = "女性";
                    String data = Utils.buildRequest("1", "0", chat.selfId, "0", "0", chat.selfId, "0", chat.messageId, "1", "3", paramList, ServiceProxy.levelCode, chat.extList);
                    if (ServiceProxy.remoteService != null) {
                        try {
                            ServiceProxy.remoteService.authorize(chat.messageId, AppConstants.requestCode1014, AppConstants.actionChat, data);
                            ServiceProxy.extraMap.put(AppConstants.requestCode1014, chat.messageId);
                        } catch (RemoteException re) {
                            Utils.handleRemoteError(chat);
                        }
                    }
                }

                // A peerId shorter than six characters shows the set-avatar prompt whatever gender
                // text arrived. The prompt is opened with mode11, and its "set now" answer is
                // handled in the mode11 branch below.
                boolean isClient = chat.peerId.length() < 6;
                if (isClient) {
                    chat.dialogHelper.showListDialog(AppConstants.mode11, "设置头像",
                            "为方便您找到朋友，请设置您的头像。如果您没有设置头像，系统将不会在用户列表展示您。您发出的信息，得到回复的机会也大大降低。去设置头像",
                            new String[]{"现在设置", "以后再说"});
                }
            }
        }
        if (msg.what == AppConstants.mode07) {
            // cityData must hold exactly six strings, and all six joined with "-" are stored under
            // localKey. Field 5 decides the form: "0" uses id [2] and name [1]-[3], otherwise id
            // [4] and name [1]-[3]-[5]. For {a,b,c,d,e,"0"}, statusFlag and simCode become c and
            // p2 becomes "b-d".
            String[] cityData = (String[]) msg.obj;
            if (cityData != null && cityData.length == 6) {
                String cityName = cityData[0] + "-" + cityData[1] + "-" + cityData[2] + "-" + cityData[3] + "-" + cityData[4] + "-" + cityData[5];
                chat.dataService.saveSetting(AppConstants.localKey, cityName);
                if (cityData[5].equals("0")) {
                    ServiceProxy.statusFlag = cityData[2];
                    ServiceProxy.simCode = cityData[2];
                    HashMap<String, String> groupInfo = new HashMap<String, String>();
                    groupInfo.put("p2", cityData[1] + "-" + cityData[3]);
                    groupInfo.put("qunf", "spp");
                    groupInfo.put("p21", "点击即可与本夜店的所有朋友一起群聊");
                    groupInfo.put("p6", cityData[2]);
                    // With configFlag "12", the record for the new statusFlag is refreshed with
                    // the saved login setting before the group file is written and initChat runs.
                    if (ServiceProxy.configFlag.equals("12")) {
                        chat.dataService.refreshIspbRecord(ServiceProxy.statusFlag, chat.dataService.getSetting(AppConstants.loginKey));
                    }
                    Utils.saveToFile(groupInfo, AppConstants.currentGroupFile);
                    chat.initChat();
                } else {
                    ServiceProxy.statusFlag = cityData[4];
                    ServiceProxy.simCode = cityData[4];
                    HashMap<String, String> groupInfo = new HashMap<String, String>();
                    groupInfo.put("p2", cityData[1] + "-" + cityData[3] + "-" + cityData[5]);
                    groupInfo.put("qunf", "spp");
                    groupInfo.put("p21", "点击即可与本夜店的所有朋友一起群聊");
                    groupInfo.put("p6", cityData[4]);
                    if (ServiceProxy.configFlag.equals("12")) {
                        chat.dataService.refreshIspbRecord(ServiceProxy.statusFlag, chat.dataService.getSetting(AppConstants.loginKey));
                    }
                    Utils.saveToFile(groupInfo, AppConstants.currentGroupFile);
                    chat.initChat();
                }
            }
        }
        if (msg.what == AppConstants.mode11) {
            String actionResult = (String) msg.obj;
            // Only the "set now" answer acts: paramMap is written to currentUserFile and sjw_page
            // opens, as the profile taps above do; any other answer does nothing here.
            if (actionResult.equals("现在设置")) {
                Utils.saveToFile(ServiceProxy.paramMap, AppConstants.currentUserFile);
                Intent intent = new Intent();
                intent.putExtra("iswb", 11);
                intent.setClass(chat, sjw_page.class);
                chat.startActivity(intent);
            }
        }
    }
}
