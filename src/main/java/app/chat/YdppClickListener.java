/*
 * Handles taps on the sjw_ydpp screen, comparing the view against each control after the shared
 * debounce. Controls toggle the adapter's viewType between td and lb, open the area dialog, or ask
 * the remote service under code 1007 for the chosen area's topic. Others switch between the
 * category view (viewMode 2) and the venue list (viewMode 1), or open sjw_createnewyd.
 */
package app.chat;

import android.content.Intent;
import android.os.RemoteException;
import android.view.View;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Debounced like the other screens: clickTime is the current time and lastClickTime the
 * last accepted click.
 */
final class YdppClickListener implements View.OnClickListener {
    final sjw_ydpp ydppActivity;

    YdppClickListener(sjw_ydpp activity) {
        ydppActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        ydppActivity.clickTime = (new Date()).getTime();
        if (ydppActivity.clickTime - ydppActivity.lastClickTime > AppConstants.shortDelayMs) {
            ydppActivity.lastClickTime = ydppActivity.clickTime;
            if (ydppActivity.backButton.equals(view))
                ydppActivity.exit();
            // The button text records the current view: 宫格 switches the adapter to td and relabels
            // the button 列表, and any other text switches back to lb.
            if (ydppActivity.editButton.equals(view))
                if (ydppActivity.editButton.getText().toString().equals("宫格")) {
                    ydppActivity.editButton.setText("列表");
                    ydppActivity.adapter.viewType = "td";
                    ydppActivity.adapter.notifyDataSetChanged();
                } else {
                    ydppActivity.editButton.setText("宫格");
                    ydppActivity.adapter.viewType = "lb";
                    ydppActivity.adapter.notifyDataSetChanged();
                }
            // The city icon and its layout open the same area dialog, whose result reaches
            // YdppHandler as mode07.
            if (ydppActivity.cityIcon.equals(view))
                ydppActivity.dialogManager.showAreaDialog(AppConstants.mode07);
            if (ydppActivity.cityLayout.equals(view))
                ydppActivity.dialogManager.showAreaDialog(AppConstants.mode07);
            // Needs configFields to hold a six-entry area result from YdppHandler mode07, so a tap
            // before an area is chosen does nothing; entry 4 becomes the first topic.
            if (ydppActivity.topText.equals(view) && ydppActivity.configFields != null) {
            	DialogManager dialog = ydppActivity.dialogManager;
                dialog.showLoadingBar();
                // myGuid identifies this request and is passed both inside the request body and to
                // authorize.
                String myGuid = Utils.newRequestId();

                ArrayList<String> topics = new ArrayList<String>();
                topics.add(ydppActivity.configFields[4]);
                topics.add("1");

                // The group is "2" when posType is yd and "3" for any other type.
                String grps[] = { "2" };
                if (!ydppActivity.posType.equals("yd")){
                	grps[0] = "3";}

                // The request carries the group, the user id twice, myGuid, and a topic list made
                // of area entry 4 followed by "1".
                String content = Utils.buildRequest(grps[0], "0", ydppActivity.userId,
						"0", "0", ydppActivity.userId,
						"0", myGuid, "1", "1", topics,
						ServiceProxy.levelCode, null);

                // Sent only while the remote service is bound; otherwise, or on a RemoteException
                // (reported through Utils), the loading bar is dismissed again.
                if (ServiceProxy.remoteService != null) {
                    try {
                        ServiceProxy.remoteService.authorize(myGuid,
                                AppConstants.requestCode1007,
                                AppConstants.actionYdpp, content);
                    } catch (RemoteException e1) {
                        dialog.dismissLoadingBar();
                        Utils.handleRemoteError(ydppActivity);
                    }
                } else
                    dialog.dismissLoadingBar();
            }
            if (ydppActivity.bottomLayout.equals(view)) {
                // The bottom layout sets viewMode 2 and leaves the display to showCategory.
                ydppActivity.viewMode = 2;
                ydppActivity.showCategory();
            }
            if (ydppActivity.typeLayout.equals(view)) {
                ydppActivity.viewMode = 1;
                ydppActivity.topText.setVisibility(0);
                // posType selects the icons: yd uses the yedian images, and any other type the
                // paopao images.
                if (ydppActivity.posType.equals("yd")) {
                    ydppActivity.typeIcon
                            .setImageResource(R.drawable.dh_yedian2);
                    ydppActivity.msgIcon.setImageResource(R.drawable.dh_visyd1);
                } else {
                    ydppActivity.typeIcon
                            .setImageResource(R.drawable.dh_paopao2);
                    ydppActivity.msgIcon.setImageResource(R.drawable.dh_vispp1);
                }
                ydppActivity.typeLayout.setBackgroundResource(R.drawable.dhbj_sel);
                ydppActivity.bottomLayout.setBackgroundResource(R.drawable.dhbj_jb);
                // cachedList is shown when present and emptyList otherwise, so this branch never
                // gives the adapter a null items list.
                if (ydppActivity.cachedList != null)
                    ydppActivity.adapter.items = ydppActivity.cachedList;
                else
                    ydppActivity.adapter.items = ydppActivity.emptyList;
                ydppActivity.adapter.notifyDataSetChanged();
            }
            if (ydppActivity.addShopLayout.equals(view)) {
                Intent intent = new Intent();
                intent.setClass(ydppActivity, sjw_createnewyd.class);
                ydppActivity.startActivity(intent);
            }
        }
    }
}
