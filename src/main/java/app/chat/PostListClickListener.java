/*
 * Turns a tap on a post row's picture, avatar or more button into a message for the adapter's
 * handler. Unlike the night-club and people listeners, arg1 is always listItemEvent rather than an
 * adapter mode.
 */
package app.chat;

import android.os.Message;
import android.view.View;

import app.pub.AppConstants;

/**
 * Posts a tap on a PostListAdapter row: mode08 with arg1 listItemEvent, the row in arg2 and the
 * action given at construction in obj.
 */
final class PostListClickListener implements View.OnClickListener {
	private final String action;
	/**
	 * Row index fixed at construction and sent unchanged as arg2.
	 */
	private final int position;
	final PostListAdapter owner;

	PostListClickListener(PostListAdapter adapter, String action, int position) {
		super();
		this.owner = adapter;
		this.action = action;
		this.position = position;
	}

	public final void onClick(View view) {
		Message message = new Message();
		message.what = AppConstants.mode08;
		message.arg1 = AppConstants.listItemEvent;
		message.arg2 = this.position;
		message.obj = this.action;
		owner.sendMessage(message);
	}
}
