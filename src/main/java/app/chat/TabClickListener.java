/*
 * Switches the chat screen's list between three tabs on click, after a debounce that accepts a
 * click only if it comes more than shortDelayMs after the last accepted one. The chosen tab gets
 * the selected background and icon while the other two are reset, and the one shared friendList
 * view is given that tab's adapter.
 */
package app.chat;

import android.view.View;

import app.pub.AppConstants;

import java.util.Date;

final class TabClickListener implements View.OnClickListener {
	final sjw_mychat chatScreen;

	TabClickListener(sjw_mychat chatScreen) {
		this.chatScreen = chatScreen;
	}

	@Override
	public final void onClick(View view) {
		// endMarker is stamped on every click, but startMarker moves only on accepted ones. For
		// example, after an accepted click at 1000, a click at exactly 1000 plus shortDelayMs is
		// still rejected because the comparison is strict.
		chatScreen.endMarker = (new Date()).getTime();
		// ignore clicks that follow the previous one too closely
		if (chatScreen.endMarker - chatScreen.startMarker > AppConstants.shortDelayMs) {
			chatScreen.startMarker = chatScreen.endMarker;
			// Each button is checked in its own if, so the clicked view is compared against every
			// one of them.
			if (chatScreen.backButton.equals(view)) chatScreen.exitPage();
			if (chatScreen.editButton.equals(view)) {
			}
			if (chatScreen.msgTab.equals(view)) {
				chatScreen.msgTab.setBackgroundResource(R.drawable.dhbj_sel);
				chatScreen.friendTab.setBackgroundResource(R.drawable.dhbj_jb);
				chatScreen.weiboTab.setBackgroundResource(R.drawable.dhbj_jb);
				chatScreen.friendIcon.setImageResource(R.drawable.dh_liaoyou1);
				chatScreen.msgIcon.setImageResource(R.drawable.dh_msg2);
				chatScreen.weiboIcon.setImageResource(R.drawable.dh_hywb1);
				// The order is rebuilt and the adapter notified before it is attached, so the list
				// shows the current order.
				chatScreen.chatFriendAdapter.rebuildOrder();
				chatScreen.chatFriendAdapter.notifyDataSetChanged();
				chatScreen.friendList.setAdapter(chatScreen.chatFriendAdapter);
			}
			if (chatScreen.friendTab.equals(view)) {
				chatScreen.friendTab.setBackgroundResource(R.drawable.dhbj_sel);
				chatScreen.msgTab.setBackgroundResource(R.drawable.dhbj_jb);
				chatScreen.weiboTab.setBackgroundResource(R.drawable.dhbj_jb);
				chatScreen.friendIcon.setImageResource(R.drawable.dh_liaoyou2);
				chatScreen.msgIcon.setImageResource(R.drawable.dh_msg1);
				chatScreen.weiboIcon.setImageResource(R.drawable.dh_hywb1);
				chatScreen.conversationAdapter.sortByLastSeen();
				chatScreen.conversationAdapter.notifyDataSetChanged();
				chatScreen.friendList.setAdapter(chatScreen.conversationAdapter);
			}
			if (chatScreen.weiboTab.equals(view)) {
				chatScreen.friendTab.setBackgroundResource(R.drawable.dhbj_jb);
				chatScreen.msgTab.setBackgroundResource(R.drawable.dhbj_jb);
				chatScreen.weiboTab.setBackgroundResource(R.drawable.dhbj_sel);
				chatScreen.friendIcon.setImageResource(R.drawable.dh_liaoyou1);
				chatScreen.msgIcon.setImageResource(R.drawable.dh_msg1);
				chatScreen.weiboIcon.setImageResource(R.drawable.dh_hywb2);
				// This tab only notifies its adapter and does no re-sort, unlike the other two
				// tabs.
				chatScreen.momentAdapter.notifyDataSetChanged();
				chatScreen.friendList.setAdapter(chatScreen.momentAdapter);
			}
		}
	}
}
