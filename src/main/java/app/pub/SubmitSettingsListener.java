/*
 * Dismisses the dialog and sends an eleven-entry string array to DialogManager's handler under
 * requestId. The array collects a radio choice, an optional region, the typed text, a fixed count
 * and findMode, and the radio choice is also saved to settings, as are the region names when the
 * region is used.
 */
package app.pub;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;


final class SubmitSettingsListener implements View.OnClickListener {
	private final CheckBox checkBox;
	private final RadioButton radio1;
	private final RadioButton radio2;
	private final EditText input;
	private final int maxCount;
	final DialogManager activity;

	SubmitSettingsListener(DialogManager dialogmanager, RadioButton radiobutton,
			RadioButton radiobutton1, CheckBox checkbox, EditText edittext) {
		activity = dialogmanager;
		radio1 = radiobutton;
		radio2 = radiobutton1;
		checkBox = checkbox;
		input = edittext;
		maxCount = 6;
	}

	@Override
	public final void onClick(View view) {
		activity.dialog.dismiss();
		Message message = new Message();
		String params[] = { "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0" };
		// The choice code is 1 with neither radio ticked, 2 for radio1 and 3 for radio2, which
		// wins if both are ticked; sexKey stores the code minus one.
		String s = "1";
		if (radio1.isChecked())
			s = "2";
		if (radio2.isChecked())
			s = "3";
		if (s.equals("1"))
			activity.settings.saveSetting(AppConstants.sexKey, "0");
		if (s.equals("2"))
			activity.settings.saveSetting(AppConstants.sexKey, "1");
		if (s.equals("3"))
			activity.settings.saveSetting(AppConstants.sexKey, "2");
		params[6] = s;
		String s1;
		if (checkBox.isChecked()) {
			s1 = "10";
			// A failing lookup keeps the earlier entries, leaves the rest at 0 and skips saving;
			// with null districts, for example, only entries 0 to 3 are set.
			try {
				params[0] = activity.provinces.get(activity.provincePos).get("sn");
				params[1] = activity.provinces.get(activity.provincePos).get("name");
				params[2] = activity.cities.get(activity.cityPos).get("sn");
				params[3] = activity.cities.get(activity.cityPos).get("name");
				params[4] = activity.districts.get(activity.districtPos).get("sn");
				params[5] = activity.districts.get(activity.districtPos).get("name");
				activity.settings.saveSetting(AppConstants.sfKey, params[1]);
				activity.settings.saveSetting(AppConstants.csKey, params[3]);
				activity.settings.saveSetting(AppConstants.qxKey, params[5]);
			} catch (Exception e) {
			}
		} else {
			s1 = "20";
		}
		params[7] = s1;
		params[8] = input.getText().toString();
		// maxCount is fixed at 6 in the constructor, so this entry is always 6.
		params[9] = String.valueOf(maxCount);
		params[10] = String.valueOf(activity.findMode);
		message.what = activity.requestId;
		message.obj = params;
		activity.handler.sendMessage(message);
	}
}
