/*
 * Closes the sjw_gg_more screen when its back button is clicked; other views are ignored.
 */
package app.chat;

import android.view.View;

final class GgMoreClickListener implements View.OnClickListener {
    final sjw_gg_more ggMore;

    GgMoreClickListener(sjw_gg_more ggMore) {
        this.ggMore = ggMore;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.ggMore.backButton.equals(view)) {
            this.ggMore.finish();
        }
    }
}
