/*
 * Dismisses the dialog and builds a six-entry region array of province, city and district codes
 * and names. It saves the three names to settings and sends the array to the handler under
 * requestId.
 */
package app.pub;

import android.os.Message;
import android.view.View;


final class SubmitDefaultListener implements View.OnClickListener {
	final DialogManager activity;

	SubmitDefaultListener(DialogManager dialogmanager) {
		activity = dialogmanager;
	}

	@Override
	public final void onClick(View view) {
		activity.dialog.dismiss();
		Message message = new Message();
		String params[] = new String[6];
		// Needs provinces and cities loaded with valid positions; unlike SubmitSettingsListener,
		// nothing here catches a failing lookup.
		params[0] = activity.provinces.get(activity.provincePos).get("sn");
		params[1] = activity.provinces.get(activity.provincePos).get("name");
		params[2] = activity.cities.get(activity.cityPos).get("sn");
		params[3] = activity.cities.get(activity.cityPos).get("name");
		String s = activity.cities.get(activity.cityPos).get("name");
		// Municipalities use the selected district; other cities fall back to the default one
		boolean flag;
		if (s != null && ServiceProxy.configFlag.equals("12")
				&& (s.startsWith("北京") || s.startsWith("天津")
						|| s.startsWith("上海") || s.startsWith("重庆"))
				&& activity.districts != null
				&& activity.districts.size() > activity.districtPos) {
			flag = false;
		} else {
			flag = true;
		}
		if (flag) {
			// The default district code is the city code plus 01, so city sn 3201 gives 320101,
			// and its name is the string 0.
			params[4] = (new StringBuilder(String.valueOf(params[2]))).append("01")
					.toString();
			params[5] = "0";
		} else {
			params[4] = activity.districts.get(activity.districtPos).get("sn");
			params[5] = activity.districts.get(activity.districtPos).get("name");
		}
		activity.settings.saveSetting(AppConstants.sfKey, params[1]);
		activity.settings.saveSetting(AppConstants.csKey, params[3]);
		activity.settings.saveSetting(AppConstants.qxKey, params[5]);
		message.what = activity.requestId;
		message.obj = params;
		activity.handler.sendMessage(message);
	}
}
