/*
 * Handles every click on a profile page by comparing the clicked view with the view fields of the
 * shared sjw_page and acting on whichever ones match. A time-based debounce runs first, using the
 * page's clickTime and lastClickTime. The close button is tested alone in an if/else, but the
 * remaining checks are independent ifs, so in principle more than one could match. Tab clicks
 * restyle the tabs and swap the info scroll view for the post list. Edit controls start sjw_xiugai
 * or an image picker, and label clicks open list or rating dialogs.
 */
package app.chat;

import android.content.Intent;
import android.view.View;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

import java.util.ArrayList;
import java.util.Date;

final class ProfilePageClickListener implements View.OnClickListener {
    /**
     * The page whose fields this listener reads and changes; every action below goes through it.
     */
    final sjw_page page;

    ProfilePageClickListener(sjw_page sjwPage) {
        this.page = sjwPage;
    }

    @Override
    public final void onClick(View view) {
        // Reused for the "p31" and "p33" lookups further down.
        String str;
        // clickTime is stamped on every click, but lastClickTime only moves when a click gets through.
        // A fast burst is therefore measured from the last accepted click, not the last attempt.
        this.page.clickTime = new Date().getTime();
        // ignore clicks that follow the previous one too closely
        if (this.page.clickTime - this.page.lastClickTime > AppConstants.shortDelayMs) {
            // Updated before dispatching, so the next click is measured from this accepted one.
            this.page.lastClickTime = this.page.clickTime;
            // Because this is the only if/else, a close click skips every other check.
            if (this.page.actionButton1.equals(view)) {
                this.page.closePage();
            } else {
                if (this.page.msgTab.equals(view)) {
                    sjw_page.showMessageTab(this.page);
                }
                if (this.page.xcTab.equals(view)) {
                    // The chosen tab gets the selected background and the "2" icon, and the other
                    // two tabs get the plain ones.
                    this.page.msgTab.setBackgroundResource(R.drawable.dhbj_jb);
                    this.page.xcTab.setBackgroundResource(R.drawable.dhbj_sel);
                    this.page.wbTab.setBackgroundResource(R.drawable.dhbj_jb);
                    this.page.msgIcon.setImageResource(R.drawable.dh_xmsg1);
                    this.page.xcIcon.setImageResource(R.drawable.dh_xc2);
                    this.page.wbIcon.setImageResource(R.drawable.dh_wb1);
                    // 8 is View.GONE and 0 is View.VISIBLE: the info scroll view is hidden and the
                    // post list is shown; the wb tab below uses the same list.
                    this.page.scrollView.setVisibility(8);
                    this.page.wbList.setVisibility(0);
                    // tabState is 2 here and 3 for the wb tab; the handler sets 1 when it restores
                    // the info view.
                    this.page.tabState = 2;
                    // The owner sees a publish label, while anyone viewing another profile gets
                    // the generic actions label.
                    if (this.page.myUserId.equals(this.page.viewUserId)) {
                        this.page.actionButton.setText("发布");
                    } else {
                        this.page.actionButton.setText("操作");
                    }
                    // True only when viewing someone else and wbType is not 11; the bar is hidden
                    // only then.
                    if (!(this.page.viewUserId.equals(this.page.myUserId) || this.page.wbType == 11)) {
                        this.page.firstBar.setVisibility(8);
                    }
                }
                // Same steps as the tab above, with wbTab selected and tabState 3.
                if (this.page.wbTab.equals(view)) {
                    this.page.msgTab.setBackgroundResource(R.drawable.dhbj_jb);
                    this.page.xcTab.setBackgroundResource(R.drawable.dhbj_jb);
                    this.page.wbTab.setBackgroundResource(R.drawable.dhbj_sel);
                    this.page.msgIcon.setImageResource(R.drawable.dh_xmsg1);
                    this.page.xcIcon.setImageResource(R.drawable.dh_xc1);
                    this.page.wbIcon.setImageResource(R.drawable.dh_wb2);
                    this.page.scrollView.setVisibility(8);
                    this.page.wbList.setVisibility(0);
                    this.page.tabState = 3;
                    if (this.page.myUserId.equals(this.page.viewUserId)) {
                        this.page.actionButton.setText("发布");
                    } else {
                        this.page.actionButton.setText("操作");
                    }
                    if (!(this.page.viewUserId.equals(this.page.myUserId) || this.page.wbType == 11)) {
                        this.page.firstBar.setVisibility(8);
                    }
                }
                // Only the profile owner can change this image; photoTarget is 2 here and 1 in the
                // handler's ADD path, and both use request code kindFour.
                if (this.page.imgEdit.equals(view) && this.page.myUserId.equals(this.page.viewUserId)) {
                    // Every image-picker launch in these files sets channelName to "gg" first.
                    ServiceProxy.channelName = "gg";
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.putExtra("fff", 2);
                    intent.setClass(this.page.context, dealph_new.class);
                    intent.setAction("android.intent.action.GET_CONTENT");
                    this.page.photoTarget = 2;
                    this.page.startActivityForResult(intent, AppConstants.kindFour);
                }
                // On the owner's profile the page helper handles the button; otherwise a dialog
                // opens whose title starts with the "p2" value from userInfo, and if that value is
                // missing, String.valueOf gives "null".
                if (this.page.actionButton.equals(view)) {
                    if (this.page.viewUserId.equals(this.page.myUserId)) {
                        sjw_page.handleActionButton(this.page);
                    } else {
                        String str2 = String.valueOf((String) this.page.userInfo.get("p2")) + "的操作";
                        this.page.dialogHelper.showDashanDialog(AppConstants.mode20, this.page.viewUserId,
                                this.page.myUserId, ServiceProxy.statusFlag, str2);
                    }
                }
                // Each editor opens sjw_xiugai with a field key in "mn" and a title in "bt".
                // markNeedsReload is called first every time.
                if (this.page.loveEdit.equals(view)) {
                    sjw_page.markNeedsReload(this.page);
                    Intent intent2 = new Intent();
                    intent2.setClass(this.page, sjw_xiugai.class);
                    intent2.putExtra("mn", "p2");
                    intent2.putExtra("bt", "呢称");
                    this.page.startActivity(intent2);
                }
                if (this.page.editXyIcon.equals(view)) {
                    sjw_page.markNeedsReload(this.page);
                    Intent intent2 = new Intent();
                    intent2.setClass(this.page, sjw_xiugai.class);
                    intent2.putExtra("mn", "p21");
                    intent2.putExtra("bt", "宣言");
                    this.page.startActivity(intent2);
                }
                if (this.page.editAhIcon.equals(view)) {
                    sjw_page.markNeedsReload(this.page);
                    Intent intent2 = new Intent();
                    intent2.setClass(this.page, sjw_xiugai.class);
                    intent2.putExtra("mn", "p6");
                    intent2.putExtra("bt", "爱好");
                    this.page.startActivity(intent2);
                }
                if (this.page.signEdit.equals(view)) {
                    sjw_page.markNeedsReload(this.page);
                    Intent intent2 = new Intent();
                    intent2.setClass(this.page, sjw_xiugai.class);
                    intent2.putExtra("mn", "p5");
                    intent2.putExtra("bt", "签名");
                    this.page.startActivity(intent2);
                }
                if (this.page.sexEdit.equals(view)) {
                    sjw_page.markNeedsReload(this.page);
                    Intent intent2 = new Intent();
                    intent2.setClass(this.page, sjw_xiugai.class);
                    intent2.putExtra("mn", "p3");
                    intent2.putExtra("bt", "年龄");
                    this.page.startActivity(intent2);
                }
                if (this.page.ageEdit.equals(view)) {
                    sjw_page.markNeedsReload(this.page);
                    Intent intent2 = new Intent();
                    intent2.setClass(this.page, sjw_xiugai.class);
                    intent2.putExtra("mn", "p3");
                    intent2.putExtra("bt", "年龄");
                    this.page.startActivity(intent2);
                }
                // Both labels open a mode11 list dialog; the handler's mode11 branch matches the
                // same item strings.
                if (this.page.hobbyLabel.equals(view)) {
                    this.page.dialogHelper.showListDialog(AppConstants.mode11, "系统提示", "",
                            new String[]{"删除好友", "返回"});
                }
                if (this.page.jobLabel.equals(view)) {
                    this.page.dialogHelper.showListDialog(AppConstants.mode11, "系统提示", "",
                            new String[]{"取消关注", "返回"});
                }
                // Turns the stored "p31" value into the starting rating; a null or unmatched value
                // stays 0. Examples: "3" gives 3, and "没感觉" fails to parse and gives 2.
                if (this.page.myFeelText.equals(view)) {
                    str = (String) this.page.userInfo.get("p31");
                    int i2 = 0;
                    if (str != null) {
                        try {
                            i2 = Integer.valueOf(str);
                        } catch (Exception e) {
                            // older values are stored as text instead of a number
                            i2 = str.equals("有好感") ? 1 : 0;
                            if (str.equals("没感觉")) {
                                i2 = 2;
                            }
                        }
                    }
                    // mode21 is also the code the handler answers by sending arg2 as the new
                    // value.
                    this.page.dialogHelper.showRatingDialog(AppConstants.mode21, i2, this.page.loveText.getText().toString());
                }
                // "p33" is split on a literal "|", which is escaped because split takes a regex;
                // only exactly three parts open the viewer. Example: "a|b|c" opens photolist with
                // ["a"] as "adp" and ["b"] as "adpsmall" at position 0.
                if (this.page.avatarView.equals(view)) {
                    str = (String) this.page.userInfo.get("p33");
                    String[] parts;
                    if (str != null) {
                        parts = str.split("\\|");
                    } else {
                        parts = null;
                    }
                    if (parts != null && parts.length == 3) {
                        ArrayList<String> arrayList = new ArrayList<>(1);
                        ArrayList<String> arrayList2 = new ArrayList<>(1);
                        arrayList.add(parts[0]);
                        arrayList2.add(parts[1]);
                        Intent intent3 = new Intent();
                        intent3.setClass(this.page, photolist.class);
                        intent3.putStringArrayListExtra("adp", arrayList);
                        intent3.putStringArrayListExtra("adpsmall", arrayList2);
                        intent3.putExtra("pos", 0);
                        this.page.startActivity(intent3);
                    }
                }
            }
        }
    }
}
