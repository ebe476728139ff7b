/*
 * Handles the three buttons of the location screen. cdButton and addButton both just close it.
 * localButton shows the loading bar, asks ServiceProxy for a location fix and starts a wait tagged
 * "ccc_local" with 30000.
 */
package app.chat;

import android.view.View;

import app.pub.ServiceProxy;

final class GetLocalClickListener implements View.OnClickListener {
    final sjw_getlocal getLocal;

    GetLocalClickListener(sjw_getlocal getLocal) {
        this.getLocal = getLocal;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.getLocal.cdButton.equals(view)) {
            this.getLocal.finish();
        }
        if (this.getLocal.localButton.equals(view)) {
            this.getLocal.loader.showLoadingBar();
            ServiceProxy.requestLocationFix();
            ServiceProxy.startLocationWait("ccc_local", 30000);
        }
        if (this.getLocal.addButton.equals(view)) {
            this.getLocal.finish();
        }
    }
}
