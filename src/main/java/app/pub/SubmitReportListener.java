/*
 * Submit handler that first closes the owner's dialog and saves the chosen sex to settings. If the
 * location box is checked, it also saves the chosen province, city and district. It then posts an
 * eleven-field String array to owner.handler under owner.requestId: fields 0 to 5 hold location,
 * then sex, flag5, the advert text, the constructor flag and owner.findMode.
 */
package app.pub;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

final class SubmitReportListener implements View.OnClickListener {
    private final RadioButton radioBoy;
    private final RadioButton radioGirl;
    private final CheckBox checkBox;
    private final int flag;
    private final EditText advText;
    final DialogManager owner;

    SubmitReportListener(DialogManager owner, RadioButton radioBoy, RadioButton radioGirl, CheckBox checkBox, EditText advText, int flag) {
        this.owner = owner;
        this.radioBoy = radioBoy;
        this.radioGirl = radioGirl;
        this.checkBox = checkBox;
        this.advText = advText;
        this.flag = flag;
    }

    @Override
    public void onClick(View arg0) {
        owner.dialog.dismiss();

        Message message = new Message();
        String[] body = new String[]{"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};
        // Sex codes: neither radio checked gives "1" (saved as "0"), boy gives "2" (saved "1") and
        // girl gives "3" (saved "2"). The girl check runs last, so it wins if both were checked.
        String sex = "1";
        if (radioBoy.isChecked()) {
            sex = "2";
        }
        if (radioGirl.isChecked()) {
            sex = "3";
        }
        if (sex.equals("1")) {
            owner.settings.saveSetting(AppConstants.sexKey, "0");
        }
        if (sex.equals("2")) {
            owner.settings.saveSetting(AppConstants.sexKey, "1");
        }
        if (sex.equals("3")) {
            owner.settings.saveSetting(AppConstants.sexKey, "2");
        }

        body[6] = sex;
        String flag5 = "20";
        // The location fields hold sn and name for province, city and district, read at the
        // owner's stored positions. flag5 becomes "10" when location is included and "20"
        // otherwise.
        if (this.checkBox.isChecked()) {
            flag5 = "10";
            // Any lookup failure, such as a null or short district list, is ignored. Fields filled
            // before the failure keep their values, the rest stay "0", and the settings saves are
            // skipped.
            try {
                body[0] = owner.provinces.get(owner.provincePos).get("sn");
                body[1] = owner.provinces.get(owner.provincePos).get("name");
                body[2] = owner.cities.get(owner.cityPos).get("sn");
                body[3] = owner.cities.get(owner.cityPos).get("name");
                body[4] = owner.districts.get(owner.districtPos).get("sn");
                body[5] = owner.districts.get(owner.districtPos).get("name");

                owner.settings.saveSetting(AppConstants.sfKey, body[1]);
                owner.settings.saveSetting(AppConstants.csKey, body[3]);
                owner.settings.saveSetting(AppConstants.qxKey, body[5]);
            } catch (Exception ignored) {
            }
        }

        body[7] = flag5;
        body[8] = this.advText.getText().toString();
        body[9] = String.valueOf(this.flag);
        body[10] = String.valueOf(owner.findMode);

        message.what = owner.requestId;
        message.obj = body;
        owner.handler.sendMessage(message);
    }
}
