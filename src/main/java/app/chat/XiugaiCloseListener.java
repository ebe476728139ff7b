/*
 * Closes the sjw_xiugai screen on a tap, without sending any edited text.
 */
package app.chat;

import android.view.View;

final class XiugaiCloseListener implements View.OnClickListener {
    final sjw_xiugai xiugaiActivity;

    XiugaiCloseListener(sjw_xiugai activity) {
        xiugaiActivity = activity;
    }

    @Override
    public final void onClick(View v) {
        xiugaiActivity.finish();
    }
}
