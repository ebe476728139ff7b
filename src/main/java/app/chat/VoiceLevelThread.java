/*
 * While chat.recording is true, reads the recorder's peak amplitude every 200 ms and posts each
 * positive reading to chat.handler as mode10 with arg1 1, which ChatHandler turns into dialog
 * progress. A failed read or a missing recorder counts as zero and posts nothing. recordedMillis
 * grows by 200 for each completed sleep, and an interrupted sleep adds nothing.
 */
package app.chat;

import android.os.Message;

import app.pub.AppConstants;

final class VoiceLevelThread extends Thread {
    final sjw_chat_new chat;

    VoiceLevelThread(sjw_chat_new sjw_chat_new1) {
        chat = sjw_chat_new1;
    }

    @Override
    public final void run() {
        while (chat.recording) {
            int amplitude = 0;
            if (chat.recorder != null) {
                try {
                    amplitude = chat.recorder.getMaxAmplitude();
                } catch (Exception e) {

                }
            }
            if (amplitude > 0) {
                if (chat.handler != null) {
                    Message msg = new Message();
                    msg.what = AppConstants.mode10;
                    msg.arg1 = 1;
                    msg.arg2 = amplitude;
                    chat.handler.sendMessage(msg);
                }
            }
            try {
                Thread.sleep(200);
                chat.recordedMillis += 200;
            } catch (InterruptedException e) {

            }
        }
    }
}
