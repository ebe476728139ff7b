/*
 * Handles clicks on the recommend screen, accepting a click only when more than
 * AppConstants.shortDelayMs has passed since the last accepted one. The send button first switches
 * mode 1 to mode 2 and redraws. After that it sends smsText to all collected numbers behind a
 * loading bar, or asks for a number if there are none. cd2Button also asks for a number, and
 * cd1Button closes the screen.
 */
package app.chat;

import android.view.View;

import java.util.Date;

import app.pub.AppConstants;
import app.pub.Utils;

final class RecommendClickListener implements View.OnClickListener {

	final sjw_tuijian owner;

	RecommendClickListener(sjw_tuijian param) {
		owner = param;
	}

	@Override
	public final void onClick(View paramView) {
		owner.startTime = new Date().getTime();
		if (owner.startTime - owner.lastTime > AppConstants.shortDelayMs) {
			owner.lastTime = owner.startTime;

			if (owner.sendButton.equals(paramView)) {
				if (owner.mode == 1) {
					owner.mode = 2;
					owner.refreshView();
				} else {
					if (owner.phones.size() > 0) {
						owner.listHelper.showLoadingBar();
						try {
							Utils.sendSms(owner,owner.smsText.getText()
									.toString(), owner.phones);
						} catch (Exception e) {
							// A send that throws hides the loading bar and shows message04.
							owner.listHelper.dismissLoadingBar();
							owner.listHelper.showToast(AppConstants.message04);
						}

					} else {
						owner.listHelper.showSimpleEditDialog(
								AppConstants.mode12, "请输入电话号码",
								"确定", "返回");
					}
				}
			}

			if (owner.cd2Button.equals(paramView)) {

				owner.listHelper.showSimpleEditDialog(
						AppConstants.mode12, "请输入电话号码", "确定",
						"返回");
			}

			if (owner.cd1Button.equals(paramView)) {

				owner.finish();
			}
		}
	}

}
