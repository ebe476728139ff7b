/*
 * Waits about 100 ms on its own thread, then posts message 100101 to the sjw_wszj handler; an
 * interruption only cuts the wait short.
 */
package app.chat;

final class DelayedMessageThread extends Thread {
    final sjw_wszj wszjActivity;

    DelayedMessageThread(sjw_wszj activity) {
        wszjActivity = activity;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(100L);
        } catch (InterruptedException interruptedexception) {
        }
        wszjActivity.handler.sendEmptyMessage(100101);
    }
}
