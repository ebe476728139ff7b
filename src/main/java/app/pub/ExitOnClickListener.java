/*
 * Dialog button handler that ends the whole process with exit status 0, whichever button or dialog
 * invoked it.
 */
package app.pub;

import android.content.DialogInterface;

final class ExitOnClickListener implements DialogInterface.OnClickListener {
	final CrashDialogThread thread;

	ExitOnClickListener(CrashDialogThread crashdialogthread) {
		thread = crashdialogthread;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		System.exit(0);
	}
}
