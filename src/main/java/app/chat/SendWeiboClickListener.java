/*
 * One click listener shared by the post composer's buttons; it compares the clicked view against
 * each field of sjw_sendwb and changes that activity's state. The public/anonymous pair toggles
 * two flags and swaps their backgrounds. The five tag views set tagCount and highlight one tag.
 * The close button finishes the activity, and the add button sends the editor text through
 * sendWeibo. All but the public/anonymous pair go through a time gate built on startTime and
 * lastTime.
 */
package app.chat;

import android.view.View;

import java.util.Date;

import app.pub.AppConstants;

final class SendWeiboClickListener implements View.OnClickListener {
	
	final sjw_sendwb activity;
	
	SendWeiboClickListener(sjw_sendwb activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The gkText and xcText taps each flip both flags, so anonymous and sendFlag stay
		// opposite. These two taps run before the time gate, so they are never throttled.
		if (activity.gkText.equals(view)) {
			// Example: with anonymous true, a gkText tap sets anonymous false and sendFlag true,
			// then gives gkText colorb2 and xcText colorbb1.
			if (activity.anonymous) {
				activity.anonymous = false;
				activity.sendFlag = true;
			} else {
				activity.anonymous = true;
				activity.sendFlag = false;
			}
			if (activity.anonymous) {
				activity.gkText.setBackgroundResource(R.drawable.colorb1);
				activity.xcText.setBackgroundResource(R.drawable.colorbb2);
			} else {
				activity.gkText.setBackgroundResource(R.drawable.colorb2);
				activity.xcText.setBackgroundResource(R.drawable.colorbb1);
			}
		}
		if (activity.xcText.equals(view)) {
			// Because the two flags are always opposite, keying on sendFlag here toggles the pair
			// just as the gkText branch does.
			if (activity.sendFlag) {
				activity.anonymous = true;
				activity.sendFlag = false;
			} else {
				activity.anonymous = false;
				activity.sendFlag = true;
			}
			if (activity.anonymous) {
				activity.gkText.setBackgroundResource(R.drawable.colorb1);
				activity.xcText.setBackgroundResource(R.drawable.colorbb2);
			} else {
				activity.gkText.setBackgroundResource(R.drawable.colorb2);
				activity.xcText.setBackgroundResource(R.drawable.colorbb1);
			}
		}
		// startTime is refreshed on every click, even ones the gate then rejects.
		activity.startTime = new Date().getTime();
		// The remaining buttons act only if more than shortDelayMs has passed since the last
		// accepted click. lastTime moves only when a click is accepted.
		if (activity.startTime - activity.lastTime > AppConstants.shortDelayMs) {
			activity.lastTime = activity.startTime;
			if (activity.cd1Button.equals(view)) {
				// No return follows, so the later checks still run, though none of them matches
				// this view.
				activity.finish();
			}
			if (activity.jhText.equals(view)) {
				// tagCount takes one of 1, 4, 8, 2 or 16, each a single bit, and it is assigned
				// rather than combined. Tapping the tag that is already selected does nothing.
				if (activity.tagCount != 1) {
					activity.tagCount = 1;
					activity.jhText.setBackgroundResource(R.drawable.colorsel1);
					activity.lyText.setBackgroundResource(R.drawable.colorsel2);
					activity.cwText.setBackgroundResource(R.drawable.colorsel2);
					// cyText and bxText use different drawable pairs from the first three tags.
					activity.cyText.setBackgroundResource(R.drawable.colorbb2);
					activity.bxText.setBackgroundResource(R.drawable.colorb2);
				}
			}
			if (activity.lyText.equals(view)) {
				if (activity.tagCount != 4) {
					activity.tagCount = 4;
					activity.jhText.setBackgroundResource(R.drawable.colorsel2);
					activity.lyText.setBackgroundResource(R.drawable.colorsel1);
					activity.cwText.setBackgroundResource(R.drawable.colorsel2);
					activity.cyText.setBackgroundResource(R.drawable.colorbb2);
					activity.bxText.setBackgroundResource(R.drawable.colorb2);
				}
			}
			if (activity.cwText.equals(view)) {
				if (activity.tagCount != 8) {
					activity.tagCount = 8;
					activity.jhText.setBackgroundResource(R.drawable.colorsel2);
					activity.lyText.setBackgroundResource(R.drawable.colorsel2);
					activity.cwText.setBackgroundResource(R.drawable.colorsel1);
					activity.cyText.setBackgroundResource(R.drawable.colorbb2);
					activity.bxText.setBackgroundResource(R.drawable.colorb2);
				}
			}
			// A selected cyText uses colorbb1 rather than colorsel1.
			if (activity.cyText.equals(view)) {
				if (activity.tagCount != 2) {
					activity.tagCount = 2;
					activity.jhText.setBackgroundResource(R.drawable.colorsel2);
					activity.lyText.setBackgroundResource(R.drawable.colorsel2);
					activity.cwText.setBackgroundResource(R.drawable.colorsel2);
					activity.cyText.setBackgroundResource(R.drawable.colorbb1);
					activity.bxText.setBackgroundResource(R.drawable.colorb2);
				}
			}
			if (activity.bxText.equals(view)) {
				if (activity.tagCount != 16) {
					activity.tagCount = 16;
					activity.jhText.setBackgroundResource(R.drawable.colorsel2);
					activity.lyText.setBackgroundResource(R.drawable.colorsel2);
					activity.cwText.setBackgroundResource(R.drawable.colorsel2);
					activity.cyText.setBackgroundResource(R.drawable.colorbb2);
					activity.bxText.setBackgroundResource(R.drawable.colorb1);
				}
			}
			if (activity.addButton.equals(view)) {
				// The editor text is copied into userName before sendWeibo reads it.
				activity.userName = activity.editText.getText().toString();
				activity.sendWeibo("0");
			}
		}
	}
	
}
