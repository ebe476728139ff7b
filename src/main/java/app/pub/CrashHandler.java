/*
 * Process-wide singleton that, once init has run, becomes the default uncaught-exception handler:
 * it logs the full stack trace through Utils.log and then raises a crash dialog on a separate
 * thread.
 */
package app.pub;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements java.lang.Thread.UncaughtExceptionHandler {

	Context context;
	private java.lang.Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance = new CrashHandler();

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Must be called before any crash, since the dialog thread builds its alert from the context
	 * stored here.
	 */
	public final void init(Context context) {
		this.context = context;
		defaultHandler = java.lang.Thread.getDefaultUncaughtExceptionHandler();
		java.lang.Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		StringWriter stringwriter = new StringWriter();
		PrintWriter printwriter = new PrintWriter(stringwriter);
		throwable.printStackTrace(printwriter);
		printwriter.close();
		String s = stringwriter.toString();
		Utils.log((new StringBuilder("errorinfo：")).append(s).toString(), 50);
		new CrashDialogThread(this).start();
	}
}
