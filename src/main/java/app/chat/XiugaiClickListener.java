/*
 * Decides how a tap on the sjw_xiugai field is edited. A list of options opens a choice dialog
 * under mode11, the two area field types open the area dialog under mode07, and any other field
 * just enables the text box. The first two cases hide the soft keyboard and empty the text box
 * first; XiugaiHandler then writes the chosen value back.
 */
package app.chat;

import android.view.View;

import app.pub.AppConstants;

import java.util.Date;

/**
 * Shares clickTime and lastClickTime with the long-click listener, so each debounces the other.
 */
final class XiugaiClickListener implements View.OnClickListener {
    final sjw_xiugai xiugaiActivity;

    XiugaiClickListener(sjw_xiugai activity) {
        xiugaiActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        xiugaiActivity.clickTime = (new Date()).getTime();
        if (xiugaiActivity.clickTime - xiugaiActivity.lastClickTime > AppConstants.shortDelayMs) {
            xiugaiActivity.lastClickTime = xiugaiActivity.clickTime;
            // options is checked before the field type, so a field with options never reaches the
            // area dialog.
            if (xiugaiActivity.options != null) {
                xiugaiActivity.inputManager.hideSoftInputFromWindow(
                        xiugaiActivity.editText.getWindowToken(), 0);
                xiugaiActivity.editText.setText("");
                xiugaiActivity.dialogManager.showListDialog(AppConstants.mode11,
                        "请您选择", "", xiugaiActivity.options);
            } else if (xiugaiActivity.fieldType.equals("居住地") || xiugaiActivity.fieldType.equals("家乡")) {
                xiugaiActivity.inputManager.hideSoftInputFromWindow(
                        xiugaiActivity.editText.getWindowToken(), 0);
                xiugaiActivity.editText.setText("");
                xiugaiActivity.dialogManager.showAreaDialog(AppConstants.mode07);
            } else {
                xiugaiActivity.editText.setEnabled(true);
            }
        }
    }
}
