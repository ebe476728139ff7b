/*
 * When the watched view gains focus, hides chatTipBar, clears showAvatar and restores the toggle's
 * show label; losing focus changes nothing.
 */
package app.chat;

import android.view.View;

final class ChatFocusListener implements View.OnFocusChangeListener {
    final sjw_chat_new chat;

    ChatFocusListener(sjw_chat_new sjw_chat_new1) {
        chat = sjw_chat_new1;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            chat.chatTipBar.setVisibility(View.GONE);
            chat.showAvatar = false;
            chat.switchDisplayButton.setText("显示形象");
        }
    }
}
