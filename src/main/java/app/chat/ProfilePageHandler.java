/*
 * Reacts to messages posted for a profile page, reading and writing the same sjw_page fields that
 * the click listener uses. Branches are chosen by separate checks on what and arg1 that do not
 * exclude each other, so one message can reach more than one branch. Photo-grid events open the
 * viewer, offer delete or set-as-avatar, or start the picker. Dialog choices and rating answers
 * build requests with Utils.buildRequest and queue them through ServiceProxy.submitRecord, often
 * showing a loading bar that the mode01 message dismisses. Post-list events load more posts or
 * open a post's pictures.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

final class ProfilePageHandler extends Handler {
    /**
     * The page whose views, adapters and request state every branch works on.
     */
    final sjw_page page;

    ProfilePageHandler(sjw_page sjwPage) {
        this.page = sjwPage;
    }

    @Override
    public final void handleMessage(Message message) {
        // obj and str are reused across the branches for the message text and the built requests.
        String obj;
        String str;
        // Photo-grid events: obj names the event and arg2 is the grid position.
        if (message.what == AppConstants.mode08) {
            if (message.arg1 == AppConstants.tab03) {
                obj = (String) message.obj;
                // A null event becomes "0", which matches no branch below.
                if (obj == null) {
                    obj = "0";
                }
                // SEL opens photolist on the adapter's extraItems as the large list and paths as
                // the small list, starting at the tapped position.
                if (obj.equals("SEL")) {
                    Intent intent = new Intent();
                    intent.setClass(this.page.context, photolist.class);
                    intent.putStringArrayListExtra("adp", this.page.photoAdapter.extraItems);
                    intent.putStringArrayListExtra("adpsmall", this.page.photoAdapter.paths);
                    intent.putExtra("pos", message.arg2);
                    this.page.startActivity(intent);
                }
                // LONG works only on the owner's own profile and takes the path at the pressed
                // position.
                if (obj.equals("LONG") && this.page.viewUserId.equals(this.page.myUserId)) {
                    this.page.uploadFileName = (String) this.page.photoAdapter.paths.get(message.arg2);
                    String[] parts = this.page.uploadFileName.split("/");
                    // A path with no "/" splits into one part, so no dialog is shown. Example:
                    // "x/y/p.jpg" leaves "p.jpg" in uploadFileName for the delete request.
                    if (parts != null && parts.length > 1) {
                        // keep only the file name of the picture
                        this.page.uploadFileName = parts[parts.length - 1];
                        this.page.dialogHelper.showListDialog(AppConstants.mode11, "请选择", "", new String[]{"删除该图片", "设置为头像"});
                        // Records the pressed position for the choice that follows.
                        this.page.currentPage = message.arg2;
                    }
                }
                // Same picker as the avatar edit, but with "fff" 1 and photoTarget 1.
                if (obj.equals("ADD")) {
                    ServiceProxy.channelName = "gg";
                    Intent intent2 = new Intent();
                    intent2.setType("image/*");
                    intent2.putExtra("fff", 1);
                    intent2.setClass(this.page.context, dealph_new.class);
                    intent2.setAction("android.intent.action.GET_CONTENT");
                    this.page.photoTarget = 1;
                    this.page.startActivityForResult(intent2, AppConstants.kindFour);
                }
            }
        }
        // This tests arg1 only, so it runs whatever what is.
        if (message.arg1 == AppConstants.listItemEvent) {
            String str2 = (String) message.obj;
            if (str2 != null) {
                // split[0] is the event name; for DISME, split[1] is the picture index.
                String[] split = str2.split(",");
                // Shows the message tab and firstBar only when viewing another user and wbType is
                // not 11.
                if (split[0].equals("GOTOMSG") && !this.page.viewUserId.equals(this.page.myUserId) && this.page.wbType != 11) {
                    this.page.firstBar.setVisibility(0);
                    sjw_page.showMessageTab(this.page);
                }
                // GD loads the next page of posts when the adapter reports more.
                if (split[0].equals("GD")) {
                    ArrayList arrayList;
                    if (this.page.wbAdapter.hasMore()) {
                        this.page.wbAdapter.notifyDataSetChanged();
                        // On the first load of more posts, the page number is the stored post
                        // count divided by 38, plus 1: the next page after those shown. Example:
                        // 38 posts gives 2 and 76 posts gives 3. Each later "GD" adds 1.
                        if (this.page.selectedTab == 0) {
                            this.page.selectedTab = this.page.userDb.countWbb(this.page.viewUserId, this.page.myUserId);
                            sjw_page sjwPage = this.page;
                            sjwPage.selectedTab = sjwPage.selectedTab / 38 + 1;
                            if (this.page.selectedTab == 0) {
                                this.page.selectedTab = 1;
                            }
                        } else {
                            this.page.selectedTab++;
                        }
                        // The page number is the only payload of the request sent with
                        // requestCode1048.
                        arrayList = new ArrayList();
                        arrayList.add(String.valueOf(this.page.selectedTab));
                        String str3 = Utils.newRequestId();
                        String request = Utils.buildRequest("19", "0", this.page.myUserId, "0", "0", this.page.viewUserId, "0", str3, "5", "3", arrayList, ServiceProxy.levelCode, null);
                        ServiceProxy.submitRecord(str3, AppConstants.requestCode1048, "0", request);
                        this.page.dialogHelper.showLoadingBar();
                    } else {
                        this.page.wbAdapter.notifyDataSetChanged();
                    }
                }
                // DISME needs a second comma-separated field that holds an integer, the position
                // to open at.
                if (split[0].equals("DISME")) {
                    int intValue = Integer.valueOf(split[1]).intValue();
                    // "p4" of the post at arg2 holds comma-separated entries, each made of
                    // "|"-separated fields; a missing value becomes "0", meaning no pictures.
                    str = (String) ((HashMap) this.page.wbAdapter.items.get(message.arg2)).get("p4");
                    if (str == null) {
                        str = "0";
                    }
                    ArrayList<String> arrayList2 = new ArrayList<>();
                    ArrayList<String> arrayList3 = new ArrayList<>();
                    // Entries with fewer than three fields are skipped. Field 0 is the large
                    // image; the small one is field 1 for the first entry and field 2 for the
                    // rest. Example: "a|b|c,d|e|f" gives ["a","d"] and ["b","f"].
                    if (!str.equals("0")) {
                        String[] split2 = str.split(",");
                        for (int i2 = 0; i2 < split2.length; i2++) {
                            String[] split3 = split2[i2].split("\\|");
                            if (split3.length > 2) {
                                arrayList2.add(split3[0]);
                                if (i2 == 0) {
                                    arrayList3.add(split3[1]);
                                } else {
                                    arrayList3.add(split3[2]);
                                }
                            }
                        }
                    }
                    Intent intent3 = new Intent();
                    intent3.setClass(this.page, photolist.class);
                    intent3.putStringArrayListExtra("adp", arrayList2);
                    intent3.putStringArrayListExtra("adpsmall", arrayList3);
                    intent3.putExtra("pos", intValue);
                    this.page.startActivity(intent3);
                }
            }
        }
        if (message.what == AppConstants.mode01) {
            this.page.dialogHelper.dismissLoadingBar();
        }
        // Choices from the mode11 list dialogs arrive here as the chosen item text.
        if (message.what == AppConstants.mode11) {
            obj = (String) message.obj;
            if (obj == null) {
                obj = "0";
            }
            ArrayList arrayList4;
            // Unfollow sends one request with requestCode1042.
            if (obj.equals("取消关注")) {
                this.page.dialogHelper.showLoadingBar();
                String requestId = Utils.newRequestId();
                str = Utils.buildRequest("19", "0", this.page.myUserId, "0", "0", this.page.viewUserId, "0", requestId, "1", "3", null, ServiceProxy.levelCode, null);
                ServiceProxy.submitRecord(requestId, AppConstants.requestCode1042, "0", str);
            }
            // Sends two requests, each under a fresh requestKey stored on the page, so requestKey
            // ends up holding the second one. It then records a local entry with "2" and 1 for
            // this user pair.
            if (obj.equals("删除好友")) {
                this.page.requestKey = Utils.newRequestId();
                str = Utils.buildRequest(ServiceProxy.configFlag, "0", this.page.myUserId, "0", "0", this.page.viewUserId, "0", this.page.requestKey, "1", "3", null, ServiceProxy.levelCode, null);
                ServiceProxy.submitRecord(this.page.requestKey, AppConstants.requestCode1020, "0", str);
                this.page.dialogHelper.showLoadingBar();
                arrayList4 = new ArrayList();
                arrayList4.add("2");
                this.page.requestKey = Utils.newRequestId();
                String request2 = Utils.buildRequest("16", "0", this.page.myUserId, "0", "0", this.page.viewUserId, "0", this.page.requestKey, "1", "2", arrayList4, ServiceProxy.levelCode, null);
                ServiceProxy.submitRecord(this.page.requestKey, AppConstants.requestCode1046, "0", request2);
                this.page.userDb.addBlacklistEntry(this.page.myUserId, this.page.viewUserId, "2", 1);
            }
            // Deletes the file named by the LONG branch, with myUserId on both user fields.
            if (obj.equals("删除该图片")) {
                this.page.requestKey = Utils.newRequestId();
                arrayList4 = new ArrayList();
                arrayList4.add(this.page.uploadFileName);
                str = Utils.buildRequest("1", "0", this.page.myUserId, "0", "0", this.page.myUserId, "0", this.page.requestKey, "1", "8", arrayList4, ServiceProxy.levelCode, null);
                ServiceProxy.submitRecord(this.page.requestKey, AppConstants.requestCode1016, AppConstants.actionPage, str);
                this.page.dialogHelper.showLoadingBar();
            }
            if (obj.equals("设置为头像")) {
                sjw_page.sendSelectedPhotoRequest(this.page);
            }
            // Restores the info tab (tabState 1), hides the edit panel, then opens the picker with
            // photoTarget 2, like the avatar edit click.
            if (obj.equals("设置头像")) {
                this.page.msgTab.setBackgroundResource(R.drawable.dhbj_sel);
                this.page.xcTab.setBackgroundResource(R.drawable.dhbj_jb);
                this.page.wbTab.setBackgroundResource(R.drawable.dhbj_jb);
                this.page.msgIcon.setImageResource(R.drawable.dh_xmsg2);
                this.page.xcIcon.setImageResource(R.drawable.dh_xc1);
                this.page.wbIcon.setImageResource(R.drawable.dh_wb1);
                this.page.scrollView.setVisibility(0);
                this.page.wbList.setVisibility(8);
                this.page.tabState = 1;
                if (this.page.myUserId.equals(this.page.viewUserId)) {
                    this.page.actionButton.setText("编辑");
                } else {
                    this.page.actionButton.setText("操作");
                }
                sjw_page.hideEditPanel(this.page);
                ServiceProxy.channelName = "gg";
                Intent intent4 = new Intent();
                intent4.setType("image/*");
                intent4.putExtra("fff", 2);
                intent4.setClass(this.page.context, dealph_new.class);
                intent4.setAction("android.intent.action.GET_CONTENT");
                this.page.photoTarget = 2;
                this.page.startActivityForResult(intent4, AppConstants.kindFour);
            }
        }
        // The request goes straight to remoteService.authorize when it is bound, and the page
        // closes whether or not the call was made.
        if (message.what == AppConstants.mode20) {
            String requestId = Utils.newRequestId();
            ArrayList arrayList4 = new ArrayList();
            arrayList4.add("1");
            str = Utils.buildRequest("13", "0", this.page.myUserId, "0", "0", this.page.myUserId, "0", requestId, "1", "1", arrayList4, ServiceProxy.levelCode, null);
            if (ServiceProxy.remoteService != null) {
                try {
                    ServiceProxy.remoteService.authorize(requestId, AppConstants.requestCode1029, "0", str);
                } catch (RemoteException e) {
                }
            }
            this.page.closePage();
        }
        // Reads maleAvatar's laid-out width, stores it in pageLimit and in settings under dipKey +
        // "wb3", then redraws the list.
        if (message.what == 100101) {
            // The measured width is stored both in pageLimit and under dipKey + "wb3".
            if (this.page.wbAdapter.maleAvatar != null) {
                int width = this.page.wbAdapter.maleAvatar.getWidth();
                this.page.wbAdapter.pageLimit = width;
                this.page.userDb.saveSetting(AppConstants.dipKey + "wb3", String.valueOf(width));
                this.page.wbAdapter.femaleAvatar = true;
                this.page.wbAdapter.notifyDataSetChanged();
            } else if (this.page.picLimit < 3000) {
                // view not laid out yet: retry with a longer delay
                sjw_page sjwPage2 = this.page;
                sjwPage2.picLimit += 1000;
                sjw_page.startPageThread(this.page, this.page.picLimit);
            }
        }
        // arg2 carries the chosen rating; it is kept as statusCode and sent with requestCode1064.
        if (message.what == AppConstants.mode21) {
            this.page.dialogHelper.dismissDialog();
            String requestId = Utils.newRequestId();
            ArrayList arrayList4 = new ArrayList();
            this.page.statusCode = Integer.toString(message.arg2);
            arrayList4.add(this.page.statusCode);
            str = Utils.buildRequest("11", "0", this.page.myUserId, "0", "0", this.page.viewUserId, "0", requestId, "1", "3", arrayList4, ServiceProxy.levelCode, null);
            ServiceProxy.submitRecord(requestId, AppConstants.requestCode1064, AppConstants.actionFindFriend, str);
        }
    }
}
