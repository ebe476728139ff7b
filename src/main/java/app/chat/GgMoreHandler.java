/*
 * Opens photolist when an item in the tab03 grid is selected, passing the adapter's two string
 * lists and the tapped index taken from arg2.
 */
package app.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.pub.AppConstants;

final class GgMoreHandler extends Handler {
    final sjw_gg_more ggMore;

    GgMoreHandler(sjw_gg_more ggMore) {
        super();
        this.ggMore = ggMore;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        if (message.what == AppConstants.mode08 && message.arg1 == AppConstants.tab03) {
            String str = (String) message.obj;
            // A null obj becomes "0", so the equals check below cannot throw.
            if (str == null) {
                str = "0";
            }
            if (str.equals("SEL")) {
                Intent intent = new Intent();
                intent.setClass(this.ggMore, photolist.class);
                intent.putStringArrayListExtra("adp", this.ggMore.imageAdapter.extraItems);
                intent.putStringArrayListExtra("adpsmall", this.ggMore.imageAdapter.paths);
                intent.putExtra("pos", message.arg2);
                this.ggMore.startActivity(intent);
            }
        }
    }
}
