package app.chat;

import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Press-and-hold voice input. ACTION_DOWN opens a level dialog and starts recording, ACTION_UP
 * stops recording and finishes, and ACTION_CANCEL stops recording without sending it.
 */
final class ChatTouchListener implements View.OnTouchListener {
    final sjw_chat_new chat;

    ChatTouchListener(sjw_chat_new sjw_chat_new1) {
        chat = sjw_chat_new1;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // ACTION_UP and ACTION_CANCEL stop recording. Other actions fall through unhandled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                chat.progressDialog = new ProgressDialog(chat);
                chat.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                chat.progressDialog.setMessage("请说话");
                WindowManager.LayoutParams lp = chat.progressDialog.getWindow().getAttributes();
                lp.x = 0;
                lp.y = -150;
                chat.progressDialog.show();
                chat.startRecording();
                break;
            case MotionEvent.ACTION_UP:
                chat.stopRecording();
                chat.finishVoiceInput();
                chat.progressDialog.dismiss();
                break;
            case MotionEvent.ACTION_CANCEL:
                chat.stopRecording();
                chat.progressDialog.dismiss();
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
