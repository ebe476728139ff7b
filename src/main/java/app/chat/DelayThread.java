/*
 * Waits the given milliseconds on its own thread, then sends message 100101 to page.handler, even
 * if interrupted.
 */
package app.chat;

final class DelayThread extends Thread {
	
	final sjw_page page;
	private final int ct;

	DelayThread(sjw_page page,int timecount) {
		this.page = page;
		ct = timecount;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(ct);
		} catch (InterruptedException e) {}
		page.handler.sendEmptyMessage(100101);
	}
	
}
