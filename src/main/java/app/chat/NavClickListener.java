/*
 * Routes clicks on the sjw_puba activity's buttons and frames to other screens by comparing the
 * clicked view with each field in turn. The checks are separate ifs, so a view that matches none
 * of them opens nothing.
 */
package app.chat;

import android.content.Intent;
import android.view.View;

import app.pub.ServiceProxy;

final class NavClickListener implements View.OnClickListener {
	
	final sjw_puba activity;

	NavClickListener(sjw_puba activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (activity.pubaButton.equals(view)) {
			// The static configFlag is set to "12" here and to "2" for the yedian button, before
			// the matching screen starts.
			ServiceProxy.configFlag = "12";
			final Intent intent = new Intent();
			intent.setClass(activity, sjw_morepuba.class);
			activity.startActivity(intent);
		}
		if (activity.yedianButton.equals(view)) {
			final Intent intent = new Intent();
			intent.setClass(activity, sjw_ydpp.class);
			intent.putExtra("pos","yd");
			ServiceProxy.configFlag = "2";
			activity.startActivity(intent);
		}
		if (activity.backButton.equals(view)) {
			final Intent intent = new Intent();
			intent.setClass(activity, sjw_newyd.class);
			activity.startActivity(intent);
		}
		// All three frames open the same sjw_newhd screen with no extras.
		if (activity.frame1.equals(view)) {
			final Intent intent = new Intent();
			intent.setClass(activity, sjw_newhd.class);
			activity.startActivity(intent);
		}
		if (activity.frame2.equals(view)) {
			final Intent intent = new Intent();
			intent.setClass(activity, sjw_newhd.class);
			activity.startActivity(intent);
		}
		if (activity.frame3.equals(view)) {
			final Intent intent = new Intent();
			intent.setClass(activity, sjw_newhd.class);
			activity.startActivity(intent);
		}
	}
	
}
