/*
 * Saves the edited field on a tap. Empty text does nothing, and a password edit first asks for the
 * old password under mode12. Any other field shows the loading bar and calls submitField with
 * isAgeField.
 */
package app.chat;

import android.view.View;

import app.pub.AppConstants;

final class XiugaiSaveListener implements View.OnClickListener {
    final sjw_xiugai xiugaiActivity;

    XiugaiSaveListener(sjw_xiugai activity) {
        xiugaiActivity = activity;
    }

    @Override
    public final void onClick(View v) {
        // inputValue is kept on the activity, where XiugaiBroadcastReceiver reads it back when the
        // result arrives.
        xiugaiActivity.inputValue = xiugaiActivity.editText.getText()
                .toString();
        if (xiugaiActivity.inputValue != null
                && xiugaiActivity.inputValue.length() > 0) {
            if (xiugaiActivity.fieldType.equals("密码"))
                xiugaiActivity.dialogManager.showSimpleEditDialog(
                        AppConstants.mode12, "请输入原密码", "确定修改", "放弃修改");
            else {
                xiugaiActivity.dialogManager.showLoadingBar();
                sjw_xiugai.submitField(xiugaiActivity,
                        xiugaiActivity.isAgeField);
            }
        }
    }
}
