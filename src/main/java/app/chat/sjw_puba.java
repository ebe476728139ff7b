package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;

public class sjw_puba extends Activity 
{
	
	MessageDbHelper pubaManager;
	
	private DialogManager listHelper;
	
	Button backButton,pubaButton, yedianButton;
	
	TextView ydNewCount, pubaNewCount;

	FrameLayout frame1, frame2, frame3;

	private View.OnClickListener clickListener = new NavClickListener(this);
	
	private Handler handler = new PubaHandler(this);	

	// 动态广播接收器
	private BroadcastReceiver receiver = new BadgeReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ui_puba);
		
		pubaManager = MessageDbHelper.getInstance(this);
		
		
		// 对话框管理器
		listHelper = DialogManager.create(ServiceProxy.screenWidth, handler, this, pubaManager);

		pubaNewCount = (TextView)findViewById(R.id.pubanew);
		
		ydNewCount = (TextView)findViewById(R.id.ydnew);
		
		pubaButton = (Button) findViewById(R.id.puba);
		
		yedianButton = (Button) findViewById(R.id.yedian);
		
		frame1 = (FrameLayout) findViewById(R.id.bbb1);
		frame2 = (FrameLayout) findViewById(R.id.bbb2);
		frame3 = (FrameLayout) findViewById(R.id.bbb3);

		yedianButton.setOnClickListener(clickListener);
		pubaButton.setOnClickListener(clickListener);
		backButton = (Button)this.findViewById(R.id.myfanhui);
		backButton.setOnClickListener(clickListener);
		frame1.setOnClickListener(clickListener);
		frame2.setOnClickListener(clickListener);
		frame3.setOnClickListener(clickListener);
		
		// 动态注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionPublish);
		registerReceiver(receiver, filter);
		
		LinearLayout pbdb = (LinearLayout)this.findViewById(R.id.pbdb);		
		LinearLayout.LayoutParams pbdbPs = (LinearLayout.LayoutParams)pbdb.getLayoutParams();
		pbdbPs.height = 88 * ServiceProxy.screenWidth / 480;
		pbdb.setLayoutParams(pbdbPs);
		pbdb.setVisibility(View.GONE);
		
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
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == 4) 
		{

			if(!ServiceProxy.enabled)
			{
				this.setContentView(R.layout.mykkkk);
			}
			
			finish();
					
			Intent intent = new Intent();
			intent.setClass(this, sjw_newyd.class);

			startActivity(intent);
			
		
			 return true; 
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 暂停
	 */
	@Override
	public void onPause() 
	{		
		super.onPause();
		
		BitmapDrawable bd = (BitmapDrawable)yedianButton.getBackground();
		yedianButton.setBackgroundResource(0);
		bd.setCallback(null);
		bd.getBitmap().recycle();
		
		bd = (BitmapDrawable)pubaButton.getBackground();
		pubaButton.setBackgroundResource(0);
		bd.setCallback(null);
		bd.getBitmap().recycle();
	}
	
	/**
	 * 恢复
	 */
	@Override
	public void onResume() 
	{		
		super.onResume();

		Bitmap bm;
		BitmapDrawable bd;
		int x = 0;
		
		InputStream pubaStream = getResources().openRawResource(R.drawable.puba);
		bm = BitmapFactory.decodeStream(pubaStream);
		bd =  new BitmapDrawable(getResources(), bm);
		pubaButton.setBackgroundDrawable(bd);
		
		InputStream yedianStream = getResources().openRawResource(R.drawable.yedian);
		bm = BitmapFactory.decodeStream(yedianStream);
		bd =  new BitmapDrawable(getResources(), bm);
		yedianButton.setBackgroundDrawable(bd);
		
		try
		{
			pubaStream.close();
			yedianStream.close();
		}
		catch (IOException e)
		{
		}
		   
		ServiceProxy.submit(AppConstants.actionPublish);

		x = pubaManager.countUnreadAll("2");
		
		if(x > 0)
		{
			ydNewCount.setVisibility(View.VISIBLE);
			ydNewCount.setText(String.valueOf(x));
		}
		else
		{
			ydNewCount.setVisibility(View.GONE);
		}
		
		x = pubaManager.countUnreadAll("12");
		
		if(x > 0)
		{
			pubaNewCount.setVisibility(View.VISIBLE);
			pubaNewCount.setText(String.valueOf(x));
		}
		else
		{
			pubaNewCount.setVisibility(View.GONE);
		}
	}
	
}
