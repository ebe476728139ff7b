package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;
import app.pub.Utils;

public class sjw_sendwb extends Activity
{
	private GridView gridView;
	ImageListAdapter gridAdapter;
	private int columnWidth;

	// 上下文
	Context context;

	long startTime = 1L, lastTime = 1L;

	private View.OnClickListener clickListener = new SendWeiboClickListener(this);

	// 处理器
	public Handler handler = new ImagePickHandler(this);

	// 动态广播接收器
	private BroadcastReceiver receiver = new SendWeiboReceiver(this);

	MessageDbHelper manager;
	DialogManager listHelper;

	String pageId;

	TextView jhText, lyText, cwText, cyText, bxText;

	TextView gkText,xcText;
	private boolean gkSelected,xcSelected;

	EditText editText;

	private boolean flagA,flagB;

	Button cd1Button,addButton;

	boolean anonymous;
	boolean sendFlag;

	int flags;
	String userName;
	String text;
	// 待上传的图片路径
	private LinkedList pendingTags;
	int tagCount;

	/**
	 * 发送微博
	 */
	final boolean sendWeibo(String sendType)
	{
		boolean flg = true;

		if(!sendType.equals("0") && pendingTags.size() == 0)
		{
			flg = false;
		}

		if(flg)
		{
			if(tagCount > 0)
			{
				flags = 0;
				if(anonymous)
				{
					flags |= 1;
				}
				else
				{
					flags &= ~1;
				}
				
				// 设置标签
				ArrayList list = new ArrayList();

				// 提交编号
				list.add("0");

				// 提交标识
				list.add(userName);

				String labelText = "";

				int cnt = pendingTags.size() > 2 ? 2 : pendingTags.size();

				for (int i = 0; i < 14; i++)
				{
					if (i < cnt)
					{
						String tmp = (String)pendingTags.poll();
						if (i < (cnt - 1))
						{
							labelText += (tmp + "-");
						}
						else
						{
							labelText += tmp;
						}
						list.add(tmp);
					}
					else
					{
						list.add("0");
					}
				}
				for (int i = 0; i < 14; i++)
				{
					if (i < cnt)
					{
						list.add("gmm1wr9" + String.valueOf(i));
					}
					else
					{
						list.add("0");
					}
				}

				// 标志
				list.add(String.valueOf(flags));
				list.add(String.valueOf(tagCount));
				list.add(manager.getSetting(AppConstants.longitudeKey));
				list.add(manager.getSetting(AppConstants.latitudeKey));

				// 用户属性
				String gender = "1";
				if (ServiceProxy.paramMap.containsKey("p4"))
				{
					String temp = (String) ServiceProxy.paramMap.get("p4");
					if (temp.startsWith("女"))
					{
						gender = "1";
					}
					else
					{
						gender = "2";
					}
				}

				list.add(manager.getSetting(AppConstants.myAreaSnKey));
				list.add(gender);

				list.add(sendType);

				// 随机码
				String temp = Utils.newRequestId();

				// 上行请求
				String request = Utils.buildRequest(ServiceProxy.configFlag, "0", pageId, "0", "0", pageId, "0", temp, "5", "1", list, ServiceProxy.levelCode,
						(ArrayList) null);

				if (ServiceProxy.remoteService != null)
				{
					try
					{
						ServiceProxy.remoteService.authorizeExtended(temp, AppConstants.requestCode1022,
								AppConstants.actionSendWbPage, request, labelText);
						listHelper.showLoadingBar();
					}
					catch (RemoteException ex)
					{
					}
				}
			}
			else
			{
				Toast.makeText(context, "请至少选择一个微博标签!", Toast.LENGTH_LONG).show();
			}
		}

		return flg;
	}

	/**
	 * 处理子页面返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ((resultCode == AppConstants.kindEleven) && (requestCode == AppConstants.kindFour))
		{
			String fileName = ServiceProxy.modeFlag.replace(ServiceProxy.imageDir, "");

			// 添加到列表
			gridAdapter.extraItems.add(fileName);
			gridAdapter.paths.add(fileName);
			// 缩略图路径加入待发送队列
			pendingTags.add(fileName);

			// 刷新表格
			refreshGrid();
		}

		// 父类方法
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 刷新表格
	 */
	private void refreshGrid()
	{
		gridView.setNumColumns(gridAdapter.paths.size() + 1);

		gridView.setColumnWidth(columnWidth + 14);

		LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams((columnWidth + 14) * (gridAdapter.paths.size() + 1), LinearLayout.LayoutParams.WRAP_CONTENT);

		gridView.setLayoutParams(params);

		gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_sendwb);

		this.context = this;

		manager = MessageDbHelper.getInstance(context);

		text = "";
		tagCount = 1;
		anonymous = true;
		sendFlag = false;
		pendingTags = new LinkedList();

		// 对话框管理器
		listHelper = DialogManager.create(ServiceProxy.screenWidth, handler, this, manager);

		if(ServiceProxy.paramMap != null)
		{
			if(ServiceProxy.paramMap.containsKey("p1"))
			{
				pageId = (String) ServiceProxy.paramMap.get("p1");
			}
			else
			{
				pageId = "0";
			}
		}
		else
		{
			pageId = "0";
		}

		jhText = (TextView) findViewById(R.id.xbq_jh);
		lyText = (TextView) findViewById(R.id.xbq_ly);
		cwText = (TextView) findViewById(R.id.xbq_cw);
		cyText = (TextView) findViewById(R.id.xbq_cy);
		bxText = (TextView) findViewById(R.id.xbq_bx);

		gkSelected = true;
		xcSelected = false;

		this.flagA = false;
		this.flagB = false;

		bxText.setOnClickListener(clickListener);

		// 动态注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionSendWbPage);

		registerReceiver(receiver, filter);

		gkText = (TextView)this.findViewById(R.id.xfw_gk);
		xcText = (TextView)this.findViewById(R.id.xfw_xc);

		editText = (EditText)this.findViewById(R.id.xg_edit);

		if (anonymous)
		{
			gkText.setBackgroundResource(R.drawable.colorb1);
			xcText.setBackgroundResource(R.drawable.colorbb2);
		}
		else
		{
			gkText.setBackgroundResource(R.drawable.colorb2);
			xcText.setBackgroundResource(R.drawable.colorbb1);
		}

		gkText.setOnClickListener(clickListener);
		xcText.setOnClickListener(clickListener);

		cd1Button = (Button)findViewById(R.id.mycd1);
		addButton = (Button)findViewById(R.id.myaddadd);//添加按钮

		jhText.setOnClickListener(clickListener);
		lyText.setOnClickListener(clickListener);
		cwText.setOnClickListener(clickListener);
		cyText.setOnClickListener(clickListener);

		cd1Button.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);

		// 表格
		gridView = (GridView) this.findViewById(R.id.pub_gall);
		// 计算
		columnWidth = (ServiceProxy.screenWidth - (5 * 3) - 15) / 3;
		gridAdapter = new ImageListAdapter(context, handler, columnWidth, "SEL");

		gridAdapter.paths.clear();
		gridAdapter.extraItems.clear();
		gridAdapter.showAddButton = true;
		gridView.setAdapter(gridAdapter);
		// 刷新
		refreshGrid();
	}

	/**
	 * 销毁
	 */
	@Override
	public void onDestroy()
	{
		unregisterReceiver(receiver);

		super.onDestroy();
	}

	/**
	 * 恢复
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		ServiceProxy.submit(AppConstants.actionSendWbPage);
	}
}
