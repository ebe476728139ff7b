/*
 * Limits input length: onTextChanged stores the field's latest text in pendingHint. When that text
 * is longer than AppConstants.shortTimeout, afterTextChanged deletes from one before the selection
 * start to the selection end and then sets the selection back to the old end, so a character typed
 * past the limit is removed.
 */
package app.chat;

import android.text.Editable;
import android.text.TextWatcher;

import app.pub.AppConstants;

final class ChatTextWatcher implements TextWatcher {
    final sjw_chat_new chat;

    ChatTextWatcher(sjw_chat_new sjw_chat_new1) {
        chat = sjw_chat_new1;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        int selectionStart = chat.inputEdit.getSelectionStart();
        int selectionEnd = chat.inputEdit.getSelectionEnd();
        if (chat.pendingHint.length() > AppConstants.shortTimeout) {
            editable.delete(selectionStart - 1, selectionEnd);
            chat.inputEdit.setText(editable);
            chat.inputEdit.setSelection(selectionEnd);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int j, int k) {
        chat.pendingHint = charSequence;
    }
}
