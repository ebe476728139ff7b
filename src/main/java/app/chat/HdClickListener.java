/*
 * Handles every click on the sjw_newhd settings screen behind a short debounce. An accepted click
 * does one of four things. It opens another activity (sjw_xiugai gets "mn" and "bt" extras),
 * toggles a stored setting or ServiceProxy flag, submits a request through ServiceProxy and shows
 * a progress bar, or logs out. The hide-status request only asks for the opposite mode. HdReceiver
 * updates hideMode and the check box when the requestCode1014 reply reports success.
 */
package app.chat;

import android.content.Intent;
import android.os.RemoteException;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

final class HdClickListener implements View.OnClickListener {

	final sjw_newhd activity;

	HdClickListener(sjw_newhd activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View iV) {
		this.activity.startTime = new Date().getTime();
		// ignore clicks that follow each other too quickly
		if (this.activity.startTime - this.activity.stopTime > AppConstants.shortDelayMs) {
			this.activity.stopTime = this.activity.startTime;
			if (this.activity.setupButton.equals(iV)) {
				String iSoftPath = this.activity.settings
						.getSetting(AppConstants.softPathKey);
				// A stored soft path of "0" counts as unset, so nothing is submitted and no
				// loading bar appears.
				if (!iSoftPath.equals("0")) {
					ServiceProxy.submitRecord("0",
							AppConstants.requestCode1023, "0", iSoftPath);
					// HdHandler dismisses this bar when it receives an AppConstants.mode01
					// message.
					this.activity.loader.showLoadingBar();
				}
			}
			if (this.activity.logoutButton.equals(iV)) {
				try {
					// A failed stopService is ignored so that logout still clears the bound flag and the
					// stored password.
					ServiceProxy.remoteService.stopService();
				} catch (RemoteException e) {
				}
				ServiceProxy.isBound = false;
				// An empty string overwrites the saved password before handleBack leaves the
				// screen.
				this.activity.settings.saveSetting(AppConstants.passKey, "");
				this.activity.handleBack();
			}
			if (this.activity.upButton.equals(iV)) {
				this.activity.handleBack();
			}
			if (this.activity.marriageText.equals(iV)) {
				Intent localIntent = new Intent();
				localIntent.setClass(this.activity, sjw_tuijian.class);
				this.activity.startActivity(localIntent);
			}
			if (this.activity.passwordText.equals(iV)) {
				Intent localIntent = new Intent();
				localIntent.setClass(this.activity, sjw_xiugai.class);
				localIntent.putExtra("mn", "p18");
				localIntent.putExtra("bt", "密码");
				this.activity.startActivity(localIntent);
			}
			if (this.activity.featureText.equals(iV)) {
				Intent localIntent = new Intent();
				localIntent.setClass(this.activity, sjw_xiugai.class);
				localIntent.putExtra("mn", "p12");
				localIntent.putExtra("bt", "邮箱");
				this.activity.startActivity(localIntent);
			}
			// The label text, not the box state, decides the direction. The label and its check
			// box run the same toggle, so label, box and the mmtsKey setting are rewritten
			// together and stay in step. setChecked overrides whatever state the box's own click
			// gave it.
			if (this.activity.passwordHintText.equals(iV)) {
				if (this.activity.passwordHintText.getText().toString()
						.equals("打开密码提示")) {
					this.activity.settings
							.saveSetting(AppConstants.mmtsKey, "yes");
					this.activity.passwordHintText.setText("关闭密码提示");
					this.activity.passwordHintCheck.setChecked(true);
				} else {
					this.activity.settings.saveSetting(AppConstants.mmtsKey, "no");
					this.activity.passwordHintText.setText("打开密码提示");
					this.activity.passwordHintCheck.setChecked(false);
				}
			}
			if (this.activity.passwordHintCheck.equals(iV)) {
				if (this.activity.passwordHintText.getText().toString()
						.equals("打开密码提示")) {
					this.activity.settings
							.saveSetting(AppConstants.mmtsKey, "yes");
					this.activity.passwordHintText.setText("关闭密码提示");
					this.activity.passwordHintCheck.setChecked(true);
				} else {
					this.activity.settings.saveSetting(AppConstants.mmtsKey, "no");
					this.activity.passwordHintText.setText("打开密码提示");
					this.activity.passwordHintCheck.setChecked(false);
				}
			}
			// Swaps the menu for the note area and reveals clearText. markNoteState is static on
			// sjw_newhd and takes the activity.
			if (this.activity.silentText.equals(iV)) {
				this.activity.menuLayout.setVisibility(View.GONE);
				this.activity.noteScroll.setVisibility(View.VISIBLE);
				sjw_newhd.markNoteState(this.activity);
				this.activity.clearText.setVisibility(View.VISIBLE);
			}
			if (this.activity.blacklistText.equals(iV)) {
				Intent localIntent = new Intent();
				localIntent.setClass(this.activity, sjw_remove.class);
				this.activity.startActivity(localIntent);
			}
			// Each text/check-box pair below follows one rule: a key present in ServiceProxy
			// yields false, an absent key yields true. That value goes to both the box and
			// setFlag. For example, if "LYDL_SY" is present, the box unchecks and the flag is set
			// false.
			if (this.activity.dlSyText.equals(iV)
					|| this.activity.dlSyCheck.equals(iV)) {
				boolean iFlag = true;
				if (ServiceProxy.hasKey("LYDL_SY")) {
					iFlag = false;
				}
				this.activity.dlSyCheck.setChecked(iFlag);
				ServiceProxy.setFlag("LYDL_SY", iFlag);
			}
			if (this.activity.dlZdText.equals(iV)
					|| this.activity.dlZdCheck.equals(iV)) {
				boolean iFlag = true;
				if (ServiceProxy.hasKey("LYDL_ZD")) {
					iFlag = false;
				}
				this.activity.dlZdCheck.setChecked(iFlag);
				ServiceProxy.setFlag("LYDL_ZD", iFlag);
			}
			if (this.activity.qlSyText.equals(iV)
					|| this.activity.qlSyCheck.equals(iV)) {
				boolean iFlag = true;
				if (ServiceProxy.hasKey("LYQL_SY")) {
					iFlag = false;
				}
				this.activity.qlSyCheck.setChecked(iFlag);
				ServiceProxy.setFlag("LYQL_SY", iFlag);
			}
			if (this.activity.qlZdText.equals(iV)
					|| this.activity.qlZdCheck.equals(iV)) {
				boolean iFlag = true;
				if (ServiceProxy.hasKey("LYQL_ZD")) {
					iFlag = false;
				}
				this.activity.qlZdCheck.setChecked(iFlag);
				ServiceProxy.setFlag("LYQL_ZD", iFlag);
			}
			if (this.activity.hySyText.equals(iV)
					|| this.activity.hySyCheck.equals(iV)) {
				boolean iFlag = true;
				if (ServiceProxy.hasKey("HYDL_SY")) {
					iFlag = false;
				}
				this.activity.hySyCheck.setChecked(iFlag);
				ServiceProxy.setFlag("HYDL_SY", iFlag);
			}
			if (this.activity.hyZdText.equals(iV)
					|| this.activity.hyZdCheck.equals(iV)) {
				boolean iFlag = true;
				if (ServiceProxy.hasKey("HYDL_ZD")) {
					iFlag = false;
				}
				this.activity.hyZdCheck.setChecked(iFlag);
				ServiceProxy.setFlag("HYDL_ZD", iFlag);
			}
			if (this.activity.wbSyText.equals(iV)
					|| this.activity.wbSyCheck.equals(iV)) {
				boolean iFlag = true;
				if (ServiceProxy.hasKey("GZWB_SY")) {
					iFlag = false;
				}
				this.activity.wbSyCheck.setChecked(iFlag);
				ServiceProxy.setFlag("GZWB_SY", iFlag);
			}
			if (this.activity.wbZdText.equals(iV)
					|| this.activity.wbZdCheck.equals(iV)) {
				boolean iFlag = true;
				if (ServiceProxy.hasKey("GZWB_ZD")) {
					iFlag = false;
				}
				this.activity.wbZdCheck.setChecked(iFlag);
				ServiceProxy.setFlag("GZWB_ZD", iFlag);
			}
			if (this.activity.wbTzlText.equals(iV)
					|| this.activity.wbTzlCheck.equals(iV)) {
				boolean iFlag = true;
				if (ServiceProxy.hasKey("GZWB_RW")) {
					iFlag = false;
				}
				this.activity.wbTzlCheck.setChecked(iFlag);
				ServiceProxy.setFlag("GZWB_RW", iFlag);
			}

			// A fresh request id goes both into the built request and to submitRecord. The value
			// list carries the opposite of hideMode: "1" sends "2", anything else sends "1".
			if (this.activity.hideStatusText.equals(iV)
					|| this.activity.hideStatusCheck.equals(iV)) {
				String iTranId = Utils.newRequestId();
				ArrayList<String> iVList = new ArrayList<String>();
				if (this.activity.hideMode.equals("1")) {
					iVList.add("2");
				} else {
					iVList.add("1");
				}
				String iRequest = Utils.buildRequest("1", "0",
						this.activity.sessionKey, "0", "0",
						this.activity.sessionKey, "0", iTranId, "1", "14",
						iVList, ServiceProxy.levelCode, null);
				ServiceProxy.submitRecord(iTranId,
						AppConstants.requestCode1014, "0", iRequest);
				this.activity.loader.showWaitingBar();
			}
		}
	}
}
