/*
 * Sleeps 100 ms off the UI thread, then sends message 100101 to the owner's handler; an interrupt
 * only cuts the wait short.
 */
package app.chat;

final class DelayedRefreshThread extends Thread {
	
	final sjw_weibo owner;
	
	DelayedRefreshThread(sjw_weibo param) {
		owner = param;
	}
	
	@Override
	public final void run() {
		try {
			Thread.sleep(100L);
		} catch (InterruptedException localInterruptedException) {
		}

		owner.handler.sendEmptyMessage(100101);
	}
}
