package app.chat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;

public class sjw_tuijian extends Activity
{
	DialogManager listHelper;

	Button cd1Button,cd2Button,sendButton;

	TextView smsText;

	private ListView phoneList;

	ArrayList phones;

	ArrayAdapter adapter;

	private String smsContent;

	private String inviteContent;

	int mode;

	private MessageDbHelper manager;

	long startTime = 1, lastTime = 1;

	private View.OnClickListener clickListener = new RecommendClickListener(this);

	private Handler handler = new RecommendHandler(this);

	/***************************************************************************
	 * Refresh Tab View
	 **************************************************************************/
	final void refreshView()
	{
		if (mode == 1)
		{
			smsText.setVisibility(View.VISIBLE);
			phoneList.setVisibility(View.GONE);
			smsText.setText(smsContent);
			sendButton.setText("推荐给好友");
		}

		if (mode == 2)
		{
			smsText.setVisibility(View.VISIBLE);
			phoneList.setVisibility(View.VISIBLE);
			smsText.setText(inviteContent);
			sendButton.setText("发送");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_tuijian);

		smsContent = "电信运营商在套餐内都送有短信哦，您可能用不完短信。现在利用套餐内剩余短信推荐HI-夜店给好友有奖啦！每发一条推荐短信积3分！满150分即可兑换奖品！积分可以累积，不清零！";
		inviteContent = "我正在使用HI-夜店，很不错，你也可以用。可以访问download.example下载";

		manager = MessageDbHelper.getInstance(this);

		// 对话框管理器
		listHelper = DialogManager.create(ServiceProxy.screenWidth, handler, this, manager);

		cd1Button = (Button)findViewById(R.id.mycd1);
		cd2Button = (Button)findViewById(R.id.mycd2);
		sendButton = (Button)findViewById(R.id.tj_send);
		smsText = (TextView)findViewById(R.id.tj_sm);
		cd1Button.setOnClickListener(clickListener);
		cd2Button.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);

		phones = new ArrayList();

		adapter = new ArrayAdapter(this, R.layout.adp_stritem, R.id.myitem, phones);

		phoneList = (ListView)findViewById(R.id.tj_phone_list);

		phoneList.setAdapter(adapter);

		phoneList.setDividerHeight(-2);

		mode = 1;

		// 显示
		this.refreshView();
	}
}
