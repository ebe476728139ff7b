package app.chat;

import android.view.View;

final class CloseClickListener2 implements View.OnClickListener {
	
	final sjw_remove activity;
	
	CloseClickListener2(sjw_remove activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Any click on the bound view closes the activity.
		activity.finish();
	}
	
}
