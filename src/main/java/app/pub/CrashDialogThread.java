/*
 * Shows CrashHandler's crash alert on a fresh looper thread; the dialog cannot be cancelled and
 * its only button ends the process.
 */
package app.pub;

import android.app.AlertDialog;
import android.os.Looper;

final class CrashDialogThread extends Thread {
	private final CrashHandler crashHandler;

	CrashDialogThread(CrashHandler crashhandler) {
		super();
		crashHandler = crashhandler;
	}

	@Override
	public final void run() {
		Looper.prepare();
		(new AlertDialog.Builder(crashHandler.context))
				.setTitle("系统提示").setCancelable(false)
				.setMessage("发生了未知异常，已记录到日志")
				.setNegativeButton("反馈给我们", new ExitOnClickListener(this))
				.create().show();
		// Blocks here so this thread keeps serving the dialog's events.
		Looper.loop();
	}
}
