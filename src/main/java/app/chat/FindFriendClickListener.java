/*
 * Handles clicks on the sjw_find_friend screen, behind a time gate kept in querySeq and pageSeq.
 * Each of the four tab views restyles all four tabs and icons so that only the clicked one uses
 * the selected drawables, then sets the title, the editButton label and which adapter or layout is
 * shown. The label set by the last tab decides what editButton does: one label opens sjw_xiugai,
 * one opens a list dialog under mode11, and any other label switches viewMode between two values
 * and swaps nearAdapter and listAdapter. The search icons open a find dialog under mode15 with
 * different titles and arguments.
 */
package app.chat;

import android.content.Intent;
import android.view.View;

import app.pub.AppConstants;

import java.util.Date;

final class FindFriendClickListener
	implements android.view.View.OnClickListener
{

	FindFriendClickListener(sjw_find_friend owner)
	{
		activity = owner;
	}

	@Override
	public final void onClick(View view)
	{
		activity.querySeq = (new Date()).getTime();
		// ignore clicks that follow the previous one too quickly
		if (activity.querySeq - activity.pageSeq <= AppConstants.shortDelayMs)
			return;
		// As in the other listener, pageSeq changes only on an accepted click, so repeats are
		// measured from the last click that went through.
		activity.pageSeq = activity.querySeq;
		if (activity.tabFilter.equals(view))
		{
			// This tab labels editButton with viewMode itself, so a later editButton click falls
			// into the toggle branch. pageNum is set here and by the message tab, but the other
			// two tabs leave it unchanged.
			activity.editButton.setText(activity.viewMode);
			activity.pageNum = 1;
			activity.hiddenLayout.setVisibility(8);
			activity.listView.setVisibility(0);
			activity.handleUpdate(1);
			activity.tabFilter.setBackgroundResource(R.drawable.dhbj_sel);
			activity.tabMessage.setBackgroundResource(R.drawable.dhbj_jb);
			activity.tabOrder.setBackgroundResource(R.drawable.dhbj_jb);
			activity.tabClear.setBackgroundResource(R.drawable.dhbj_jb);
			activity.tabFilterIcon.setImageResource(R.drawable.dh_user2);
			activity.tabMessageIcon.setImageResource(R.drawable.dh_msg1);
			activity.tabOrderIcon.setImageResource(R.drawable.dh_xxmm1);
			activity.tabClearIcon.setImageResource(R.drawable.dh_xmq1);
			activity.titleText.setText(activity.emptyTitle);
			// This is the same adapter choice the editButton toggle makes, so returning to this
			// tab keeps the mode picked there.
			if (activity.viewMode.equals("\u56FE\u7247\u6A21\u5F0F"))
			{
				activity.listView.setHeaderAdapter(activity.nearAdapter);
				activity.listView.setDividerHeight(1);
			} else
			{
				activity.listView.setHeaderAdapter(activity.listAdapter);
				activity.listView.setDividerHeight(0);
			}
		}
		if (activity.tabMessage.equals(view))
		{
			activity.editButton.setText("\u6E05\u9664\u672A\u8BFB");
			activity.pageNum = 2;
			activity.hiddenLayout.setVisibility(8);
			activity.listView.setVisibility(0);
			activity.handleUpdate(2);
			activity.tabFilter.setBackgroundResource(R.drawable.dhbj_jb);
			activity.tabMessage.setBackgroundResource(R.drawable.dhbj_sel);
			activity.tabOrder.setBackgroundResource(R.drawable.dhbj_jb);
			activity.tabClear.setBackgroundResource(R.drawable.dhbj_jb);
			activity.tabFilterIcon.setImageResource(R.drawable.dh_user1);
			activity.tabMessageIcon.setImageResource(R.drawable.dh_msg2);
			activity.tabOrderIcon.setImageResource(R.drawable.dh_xxmm1);
			activity.tabClearIcon.setImageResource(R.drawable.dh_xmq1);
			activity.titleText.setText("\u6D88\u606F");
			activity.listView.setHeaderAdapter(activity.resultAdapter);
			activity.listView.setDividerHeight(1);
		}
		if (activity.tabOrder.equals(view))
		{
			activity.editButton.setText("\u53D1\u5E03");
			// This tab shows hiddenLayout instead of listView and leaves the current adapter
			// bound.
			activity.hiddenLayout.setVisibility(0);
			activity.listView.setVisibility(8);
			activity.handleUpdate(3);
			activity.tabFilter.setBackgroundResource(R.drawable.dhbj_jb);
			activity.tabMessage.setBackgroundResource(R.drawable.dhbj_jb);
			activity.tabOrder.setBackgroundResource(R.drawable.dhbj_sel);
			activity.tabClear.setBackgroundResource(R.drawable.dhbj_jb);
			activity.tabFilterIcon.setImageResource(R.drawable.dh_user1);
			activity.tabMessageIcon.setImageResource(R.drawable.dh_msg1);
			activity.tabOrderIcon.setImageResource(R.drawable.dh_xxmm2);
			activity.tabClearIcon.setImageResource(R.drawable.dh_xmq1);
			activity.titleText.setText("\u627E\u670B\u53CB");
			activity.listView.setDividerHeight(1);
		}
		if (activity.tabClear.equals(view))
		{
			activity.editButton.setText("\u53D1\u5E03");
			activity.hiddenLayout.setVisibility(8);
			activity.listView.setVisibility(0);
			// Unlike the other tabs, this one does not call handleUpdate; it binds historyAdapter
			// as it is.
			activity.listView.setHeaderAdapter(activity.historyAdapter);
			activity.tabFilter.setBackgroundResource(R.drawable.dhbj_jb);
			activity.tabMessage.setBackgroundResource(R.drawable.dhbj_jb);
			activity.tabOrder.setBackgroundResource(R.drawable.dhbj_jb);
			activity.tabClear.setBackgroundResource(R.drawable.dhbj_sel);
			activity.tabFilterIcon.setImageResource(R.drawable.dh_user1);
			activity.tabMessageIcon.setImageResource(R.drawable.dh_msg1);
			activity.tabOrderIcon.setImageResource(R.drawable.dh_xxmm1);
			activity.tabClearIcon.setImageResource(R.drawable.dh_xmq2);
			activity.titleText.setText("\u5BFB\u89C5\u7FA4");
			activity.listView.setDividerHeight(0);
		}
		if (activity.backButton.equals(view))
			activity.returnToHome();
		if (activity.payNearIcon.equals(view))
		{
			// The dialog opened is the same for both icons, so isNearbyQuery is the only thing
			// that tells the two clicks apart.
			activity.isNearbyQuery = false;
			activity.loader.showFindDialog(AppConstants.mode15, 5, "\u627E\u670B\u53CB", "\u5BFB\u89C5", false);
		}
		if (activity.nearIcon.equals(view))
		{
			activity.isNearbyQuery = true;
			activity.loader.showFindDialog(AppConstants.mode15, 5, "\u627E\u670B\u53CB", "\u5BFB\u89C5", false);
		}
		if (activity.regionIcon.equals(view))
		{
			activity.loader.showFindDialog(AppConstants.mode15, 4, "\u6309\u5730\u533A\u67E5\u627E", "\u5BFB\u89C5", true);
		}
		if (activity.orderIcon.equals(view))
		{
			activity.loader.showFindDialog(AppConstants.mode15, 3, "\u6309DD\u53F7\u67E5\u627E", "\u5BFB\u89C5", true);
		}
		if (activity.editButton.equals(view))
		{
			// The label was set by whichever tab was clicked last. For example, after tabMessage a
			// click opens the list dialog, and after tabFilter it toggles the mode.
			String label = activity.editButton.getText().toString();
			if (label.equals("\u53D1\u5E03"))
			{
				Intent intent = new Intent();
				intent.setClass(activity, sjw_xiugai.class);
				intent.putExtra("mn", "p21");
				intent.putExtra("bt", "\u5BA3\u8A00");
				activity.startActivity(intent);
				return;
			} else
			if (label.equals("\u6E05\u9664\u672A\u8BFB"))
				activity.loader.showListDialog(AppConstants.mode11, "\u5220\u9664\u672A\u8BFB\u6D88\u606F", "\u6D88\u606F\u672A\u8BFB\u7684\u53E0\u52A0\u6570\u5B57\u4F1A\u6E05\u9664\uFF0C\u6D88\u606F\u4E0D\u4F1A\u4E22\u5931", new String[] {
					"\u786E\u5B9A\u6E05\u9664"
				});
			else
			{
				// The mode switches between the two literal values, the label follows, and the
				// adapter swap uses the same divider heights as the tabFilter branch.
				if (activity.viewMode.equals("\u56FE\u7247\u6A21\u5F0F"))
					activity.viewMode = "\u5217\u8868\u6A21\u5F0F";
				else
					activity.viewMode = "\u56FE\u7247\u6A21\u5F0F";
				activity.editButton.setText(activity.viewMode);
				if (activity.viewMode.equals("\u56FE\u7247\u6A21\u5F0F"))
				{
					activity.listView.setHeaderAdapter(activity.nearAdapter);
					activity.listView.setDividerHeight(1);
					return;
				}
				activity.listView.setHeaderAdapter(activity.listAdapter);
				activity.listView.setDividerHeight(0);
				return;
			}
		}
	}

	/**
	 * This is the owner screen; every branch reads and writes its fields, and the listener keeps
	 * no state of its own.
	 */
	final sjw_find_friend activity;
}
