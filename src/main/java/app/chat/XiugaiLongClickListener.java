/*
 * Gives a long-press on the sjw_xiugai field the same effect as a tap: options open the choice
 * dialog, area fields open the area dialog, and other fields enable the text box. It updates the
 * same clickTime and lastClickTime as XiugaiClickListener.
 */
package app.chat;

import android.view.View;

import app.pub.AppConstants;

import java.util.Date;

final class XiugaiLongClickListener implements View.OnLongClickListener {
    final sjw_xiugai xiugaiActivity;

    XiugaiLongClickListener(sjw_xiugai activity) {
        xiugaiActivity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        xiugaiActivity.clickTime = (new Date()).getTime();
        if (xiugaiActivity.clickTime - xiugaiActivity.lastClickTime > AppConstants.shortDelayMs) {
            xiugaiActivity.lastClickTime = xiugaiActivity.clickTime;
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
        // Returns true even when debounced, so the long-press is always consumed and triggers no
        // click of its own.
        return true;
    }
}
