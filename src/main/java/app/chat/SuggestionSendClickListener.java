/*
 * Sends the text typed on the help page as a suggestion request through ServiceProxy.submitRecord,
 * then shows a toast.
 */
package app.chat;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import app.pub.AppConstants;
import app.pub.Utils;
import app.pub.ServiceProxy;

/**
 * 发送建议button监听器
 */
final class SuggestionSendClickListener implements View.OnClickListener
{
	final sjw_helpme helpme;

	SuggestionSendClickListener(sjw_helpme helpme)
	{
		this.helpme = helpme;
	}

	@Override
	public final void onClick(View view)
	{
		String contentStr = helpme.contentEdit.getText().toString();
		if (contentStr == null)
		{
			contentStr = "0";
		}
		// Only the literal text "0" is held back, so an empty box is still sent.
		if (!contentStr.equals("0"))
		{
			String msgId = Utils.newRequestId();

			ArrayList<String> subMsgIds = new ArrayList<String>();
			subMsgIds.add(contentStr);

			// The typed text is the single item in subMsgIds, and the same msgId goes into both
			// the request and submitRecord.
			String dataStream = Utils.buildRequest("10", "0", helpme.userId, "0", "0", helpme.userId, "0", msgId, "1", "1", subMsgIds, ServiceProxy.levelCode, null);

			// The success toast shows once submitRecord returns; it reflects no result from this
			// call.
			ServiceProxy.submitRecord(msgId, AppConstants.suggestionCmd, "0", dataStream);

			// 提示反馈内容已发出
			Toast.makeText(helpme, "建议发送成功", Toast.LENGTH_LONG).show();
		}
	}
}
