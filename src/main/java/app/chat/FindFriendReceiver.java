/*
 * Applies service results to the find-friend activity. The int extra under actionType picks the
 * request code, and the first string under actionId, or "0" when there is none, serves as an
 * argument. Result rows are not carried in the intent; each branch pulls them from
 * dataStore.takeTaskByType, keyed by the code. Responses update the adapters, views and store. The
 * rating response relies on selectedIndex and feelValue, which FindFriendHandler set earlier.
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

final class FindFriendReceiver extends BroadcastReceiver {
    final sjw_find_friend findFriend;

    FindFriendReceiver(sjw_find_friend findFriend) {
        super();
        this.findFriend = findFriend;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        int intExtra = intent.getIntExtra(AppConstants.actionType, 0);
        String[] stringArrayExtra = intent.getStringArrayExtra(AppConstants.actionId);
        String arg = (stringArrayExtra == null || stringArrayExtra.length <= 0) ? "0" : stringArrayExtra[0];
        if (intExtra == AppConstants.requestCode1049) {
            // isShowing is set by FindFriendLoadCallback; clearing it here means the pull refresh
            // is completed only once.
            if (this.findFriend.isShowing) {
                this.findFriend.isShowing = false;
                this.findFriend.listView.onRefreshComplete();
            }
            this.findFriend.loader.dismissLoadingBar();
            // Drains every queued 1049 result, one list per call, until the store returns null.
            for (ArrayList list = this.findFriend.dataStore.takeTaskByType(String.valueOf(AppConstants.requestCode1049)); list != null; list = this.findFriend.dataStore.takeTaskByType(String.valueOf(AppConstants.requestCode1049))) {
                // The leading entry of each response is dropped before saving, so a response
                // holding only that entry adds nothing. Both row caps (pageSize, maxCount) grow by
                // the same amount: 20 users add 20 to each.
                if (list.size() > 1) {
                    list.remove(0);
                    this.findFriend.dataStore.saveContactList(list, this.findFriend.userId);
                    if (this.findFriend.nearAdapter.items == null) {
                        this.findFriend.nearAdapter.items = new ArrayList<>();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        this.findFriend.nearAdapter.items.add((HashMap) list.get(i));
                    }
                    this.findFriend.nearAdapter.pageSize += list.size();
                    this.findFriend.listAdapter.maxCount += list.size();
                    this.findFriend.hiddenLayout.setVisibility(8);
                    this.findFriend.listView.setVisibility(0);
                    this.findFriend.handleUpdate(1);
                    this.findFriend.tabFilter.setBackgroundResource(R.drawable.dhbj_sel);
                    this.findFriend.tabMessage.setBackgroundResource(R.drawable.dhbj_jb);
                    this.findFriend.tabOrder.setBackgroundResource(R.drawable.dhbj_jb);
                    this.findFriend.nearIcon.setImageResource(R.drawable.dh_fj2);
                    this.findFriend.tabMessageIcon.setImageResource(R.drawable.dh_msg1);
                    this.findFriend.tabOrderIcon.setImageResource(R.drawable.dh_xxmm1);
                    this.findFriend.titleText.setText(this.findFriend.emptyTitle);
                    // The adapter is attached only when a new load begins (pageNum 2 or stage 1);
                    // otherwise the current adapter stays and just sees the added rows. viewMode
                    // "图片模式" uses nearAdapter with 1-pixel dividers, and any other mode uses
                    // listAdapter with none.
                    if (this.findFriend.pageNum == 2 || ServiceProxy.stage == 1) {
                        this.findFriend.pageNum = 1;
                        if (this.findFriend.viewMode.equals("图片模式")) {
                            this.findFriend.listView.setHeaderAdapter(this.findFriend.nearAdapter);
                            this.findFriend.listView.setDividerHeight(1);
                        } else {
                            this.findFriend.listView.setHeaderAdapter(this.findFriend.listAdapter);
                            this.findFriend.listView.setDividerHeight(0);
                        }
                    }
                    this.findFriend.editButton.setText(this.findFriend.viewMode);
                }
                list.clear();
            }
        }
        if (intExtra == AppConstants.requestCode1050) {
            if (this.findFriend.isShowing) {
                this.findFriend.isShowing = false;
                this.findFriend.listView.onRefreshComplete();
            }
            this.findFriend.loader.dismissLoadingBar();
            ArrayList result = this.findFriend.dataStore.takeTaskByType(String.valueOf(AppConstants.requestCode1050));
            boolean failed = true;
            // A null result, or one holding only the leading entry, counts as a failure and shows
            // the toast. After remove(0), index 0 is the first user. For example, a 2-entry
            // response leaves one map, which is saved as the current user before sjw_page opens.
            if (result != null) {
                if (result.size() > 1) {
                    failed = false;
                    result.remove(0);
                    this.findFriend.dataStore.saveContactList(result, this.findFriend.userId);
                    Utils.saveToFile((HashMap) result.get(0), AppConstants.currentUserFile);
                    Intent intent2 = new Intent();
                    intent2.putExtra("iswb", 11);
                    intent2.setClass(this.findFriend, sjw_page.class);
                    this.findFriend.startActivity(intent2);
                }
                result.clear();
            }
            if (failed) {
                this.findFriend.loader.showToast("按DD号查找用户失败,请稍后再试");
            }
        }
        if (intExtra == AppConstants.requestCode1012) {
            // Same refresh as the "确定清除" choice in FindFriendHandler, but without marking records
            // read.
            this.findFriend.resultAdapter.sortItems();
            this.findFriend.resultAdapter.notifyDataSetChanged();
            this.findFriend.nearAdapter.removeSelf();
            this.findFriend.nearAdapter.notifyDataSetChanged();
            this.findFriend.updateBadge();
        }
        if (intExtra == AppConstants.requestCode1002 || intExtra == AppConstants.requestCode1003) {
            this.findFriend.nearAdapter.notifyDataSetChanged();
        }
        if (intExtra == AppConstants.requestCode1064) {
            this.findFriend.loader.dismissLoadingBar();
            ArrayList result = this.findFriend.dataStore.takeTaskByType(String.valueOf(AppConstants.requestCode1064));
            // Only a status p1 of "1" changes anything. The row touched is the one at
            // selectedIndex, which FindFriendHandler recorded when the rating dialog opened.
            if (result != null && result.size() > 0 && ((HashMap) result.get(0)).containsKey("p1")) {
                String status = (String) ((HashMap) result.get(0)).get("p1");
                if (status != null) {
                    if (status.equals("1")) {
                        // adjust the stored like counter of the selected user
                        if (this.findFriend.feelValue.equals("1")) {
                            try {
                                this.findFriend.listAdapter.items.get(this.findFriend.selectedIndex).put("p32", Integer.toString(Integer.valueOf((String) this.findFriend.listAdapter.items.get(this.findFriend.selectedIndex).get("p32")).intValue() + 1));
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                int intValue = Integer.valueOf((String) this.findFriend.listAdapter.items.get(this.findFriend.selectedIndex).get("p32")).intValue() - 1;
                                if (intValue < 0) {
                                    intValue = 0;
                                }
                                this.findFriend.listAdapter.items.get(this.findFriend.selectedIndex).put("p32", Integer.toString(intValue));
                            } catch (Exception e2) {
                            }
                        }
                        this.findFriend.listAdapter.items.get(this.findFriend.selectedIndex).put("p31", this.findFriend.feelValue);
                        // The edited row is saved to the store before the list is filtered and
                        // redrawn.
                        this.findFriend.dataStore.saveContact(this.findFriend.listAdapter.items.get(this.findFriend.selectedIndex), this.findFriend.userId);
                        this.findFriend.listAdapter.removeOwnEntries();
                        this.findFriend.listAdapter.notifyDataSetChanged();
                        // When isRefreshing is set, the updated list is written to userId +
                        // "_findfriend_near.bin".
                        if (this.findFriend.isRefreshing) {
                            ArrayList arrayList = this.findFriend.listAdapter.items;
                            StringBuilder sb = new StringBuilder();
                            Utils.saveToFile(arrayList, sb.append(this.findFriend.userId).append("_findfriend_near.bin").toString());
                        }
                    }
                }
            }
        }
        if (intExtra == AppConstants.requestCode1052) {
            this.findFriend.loader.dismissLoadingBar();
            // Only arg "findpy_local" triggers this, and only while isLoadDone is false, with
            // markLoadDone called before the load. A statusCode of "NO", stored by the "不再提示"
            // choice, replaces the dialog with a toast.
            if (arg.equals("findpy_local") && !this.findFriend.isLoadDone) {
                this.findFriend.markLoadDone();
                this.findFriend.loadNearby(true);
                if (this.findFriend.statusCode.equals("NO")) {
                    this.findFriend.loader.showToast("没有得到定位数据，以上次定位数据进行刷新");
                } else {
                    // This dialog's "确定" choice matches no mode11 branch, while "不再提示" stores
                    // "NO".
                    this.findFriend.loader.showListDialog(AppConstants.mode11, "系统提示", "没有得到定位数据，以上次定位数据进行刷新。您也可以使用筛选或寻觅功能搜寻用户。", new String[]{"确定", "不再提示"});
                }
            }
        }
        // 1053 takes the same path without the arg check or the prompt.
        if (intExtra == AppConstants.requestCode1053) {
            this.findFriend.loader.dismissLoadingBar();
            if (!this.findFriend.isLoadDone) {
                this.findFriend.markLoadDone();
                this.findFriend.loadNearby(true);
            }
        }
        if (intExtra == AppConstants.requestCode1059) {
            // The name joins the id and the request code: "CCM-" + id + "-" + code + ".bin". Both
            // the check (readFile prefixes it itself) and the delete use ServiceProxy.configValue.
            String fileName = "CCM-" + arg + "-" + String.valueOf(AppConstants.requestCode1059) + ".bin";
            if (Utils.readFile(fileName) != null) {
                Utils.deleteFile(String.valueOf(ServiceProxy.configValue) + fileName);
            }
        }
    }
}
