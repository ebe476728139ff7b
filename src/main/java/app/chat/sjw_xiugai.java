/*
 * Edits one profile field and sends the new value through ServiceProxy. onCreate reads the field
 * label from the "bt" extra and the paramMap key from the "mn" extra, then prefills the text box
 * from ServiceProxy.paramMap. It also builds the choice list for the label, and for the age field
 * shows gender radios set from paramMap "p4". Listener and handler objects are built with this
 * activity and reach its package fields. The static submit methods map the label to a numeric code
 * with fieldToCode, build the request with Utils.buildRequest and send it. A receiver for
 * AppConstants.actionEdit is registered in onCreate and unregistered in onDestroy.
 */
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;
import app.pub.Utils;

public class sjw_xiugai extends Activity {
	private View.OnLongClickListener longClickListener = new XiugaiLongClickListener(this);
	private View.OnClickListener clickListener = new XiugaiClickListener(this);
	/**
	 * Public because DialogManager.create receives it in onCreate.
	 */
	public Handler handler = new XiugaiHandler(this);

	EditText editText;

	private TextView titleView;
	
	InputMethodManager inputManager;
	
	MessageDbHelper dataStore;
	
	DialogManager dialogManager;
	
	/**
	 * Label from the "bt" extra; it selects the layout and choice list, and fieldToCode turns it
	 * into the code that is sent.
	 */
	String fieldType;
	
	/**
	 * Key into ServiceProxy.paramMap whose value prefills editText.
	 */
	String fieldKey;
	
	private Context context;
	
	/**
	 * 是否要显示"性别"控件
	 */
	boolean isAgeField;
	
	/**
	 * Defaults to "0" unless paramMap has "p1"; it is passed as both user arguments of every
	 * buildRequest call here.
	 */
	String userId;
	
	/**
	 * Replaced by a fresh id for each request built; after a gender update it holds the gender
	 * request's id.
	 */
	String requestId;
	
	/**
	 * Set to "0" in onCreate; both submit methods send it as the new value.
	 */
	String inputValue;
	
	/**
	 * Stays null for labels without a fixed choice list.
	 */
	String[] options;
	
    long clickTime = 1L;
    long lastClickTime = 1L;
	
	private LinearLayout sexLayout;
	private RadioButton maleRadio;
	RadioButton femaleRadio;
	/**
	 * submitField overwrites this from the radio state before sending it.
	 */
	String gender = "女性";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify);
		
		context = this;
		inputValue = "0";
		
		dataStore = MessageDbHelper.getInstance(context);
		
		int screenWidth = ServiceProxy.screenWidth;
		int screenHeight = ServiceProxy.screenHeight;
				
		dialogManager = DialogManager.create(screenWidth, handler, context, dataStore);
		
		userId = "0";
		if (ServiceProxy.paramMap != null && ServiceProxy.paramMap.containsKey("p1"))
		{
			userId = (String) ServiceProxy.paramMap.get("p1");
		}
		
		inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		titleView = (TextView) this.findViewById(R.id.pysm);
		editText = (EditText) this.findViewById(R.id.xg_edit);
		
		Intent intent = this.getIntent();

		fieldType = intent.getStringExtra("bt");

		fieldKey = intent.getStringExtra("mn");
		
		sexLayout = (LinearLayout) this.findViewById(R.id.find_sex0);
		
		femaleRadio = (RadioButton) this.findViewById(R.id.find_sex1);
		maleRadio = (RadioButton) this.findViewById(R.id.find_sex2);
		
		// Without a "bt" extra, fieldType is null and this call throws a NullPointerException.
		if (fieldType.equals("年龄"))
		{
			sexLayout.setVisibility(View.VISIBLE);
			isAgeField = true;
			
			String sex = "女";
			
			if (ServiceProxy.paramMap != null && ServiceProxy.paramMap.containsKey("p4"))
			{
				sex = (String) ServiceProxy.paramMap.get("p4");
			}
			
			if (sex == null)
			{
				sex = "女";
			}
			else if (sex.length() > 0)
			{
				// Only the first character is compared, so "男" and "男性" both select male. Null,
				// empty or any other value selects female.
				sex = sex.substring(0, 1);
			}
			
			if (sex.equals("男"))
			{
				maleRadio.setChecked(true);
			}
			else
			{
				femaleRadio.setChecked(true);
			}
		}
		else
		{
			isAgeField = false;
			sexLayout.setVisibility(View.GONE);
		}
		
		editText.setVisibility(View.VISIBLE);
		editText.setText("");
		
		// The stored value is cast to CharSequence, so a non-text value under fieldKey would throw
		// a ClassCastException.
		if (ServiceProxy.paramMap != null && ServiceProxy.paramMap.containsKey(fieldKey))
		{
			editText.setText((CharSequence) ServiceProxy.paramMap.get(fieldKey));
		}
		
		// A password field always starts empty, even when paramMap holds a value.
		if (fieldType.equals("密码"))
		{
			editText.setText("");
		}
		
		if (fieldType.equals("性别"))
		{
			String[] dat = new String[2];
			
			dat[0] = "男性";
			dat[1] = "女性";
			
			options = dat;
		}
		
		if (fieldType.equals("兴趣对象"))
		{
			String[] dat = new String[2];
			
			dat[0] = "男性";
			dat[1] = "女性";
			
			options = dat;
		}
		
		if (fieldType.equals("年龄"))
		{
			String[] dat = new String[50];
			
			// Produces ages 15 to 64: i = 0 gives "15" and i = 49 gives "64".
			for (int i = 0; i < 50; i++)
			{
				dat[i] = String.valueOf(i + 15);
			}
			
			options = dat;
		}
		
		if (fieldType.equals("血型"))
		{
			String[] dat = new String[5];
			
			dat[0] = "A型";
			dat[1] = "B型";
			dat[2] = "AB型";
			dat[3] = "O型";
			dat[4] = "其他型";
			
			options = dat;
		}
		
		editText.setOnClickListener(clickListener);
		editText.setOnLongClickListener(longClickListener);
		
		titleView.setText(fieldType);
		
		findViewById(R.id.xg_fanhui).setOnClickListener(new XiugaiCloseListener(this)); 	
		findViewById(R.id.xg_xiugai).setOnClickListener(new XiugaiSaveListener(this));
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionEdit);	
		// receiver is set at construction, before onCreate, even though it is declared lower down.
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Tests every label in turn; the labels differ, so at most one matches. An unknown label gives
	 * "0", and "血型" gives "13". A null key throws.
	 */
	static String fieldToCode(String key)
	{
		String result = "0";
		
		if (key.equals("呢称")) result = "1";
		if (key.equals("性别")) result = "2";
		if (key.equals("年龄")) result = "3";
		if (key.equals("家乡")) result = "4";
		if (key.equals("大学")) result = "5";
		if (key.equals("自我介绍")) result = "6";
		if (key.equals("手机号码")) result = "7";
		if (key.equals("小学")) result = "8";
		if (key.equals("邮箱")) result = "9";
		if (key.equals("喜欢的运动")) result = "10";
		if (key.equals("喜爱的艺术")) result = "11";
		if (key.equals("兴趣对象")) result = "12";
		if (key.equals("血型")) result = "13";
		if (key.equals("居住地")) result = "14";
		if (key.equals("中学")) result = "15";
		if (key.equals("签名")) result = "16";
		if (key.equals("单位")) result = "17";
		if (key.equals("密码")) result = "18";
		if (key.equals("姓名")) result = "19";
		if (key.equals("爱好")) result = "20";
		if (key.equals("宣言")) result = "21";
		
		return result;
	}

	/**
	 * 提交密码修改，密码至少4位
	 */
	static void submitPassword(sjw_xiugai activity, String extraValue)
	{
		// More than three characters means at least four, so "abc" only shows the toast.
		if (activity.inputValue.length() > 3)
		{
			String code = fieldToCode(activity.fieldType);
			
			activity.requestId = Utils.newRequestId();
			
			// Payload order is field code, new value, then extraValue.
			ArrayList dats = new ArrayList();
			
			dats.add(code);
			dats.add(activity.inputValue);
			dats.add(extraValue);
			
			String text = Utils.buildRequest("1", "0", activity.userId, "0", "0", activity.userId, "0", activity.requestId, "1", "3", dats, ServiceProxy.levelCode, null);
			
			// Goes through submitRecord, unlike submitField, which calls remoteService.authorize
			// directly and sends nothing when remoteService is null.
			ServiceProxy.submitRecord(activity.requestId, AppConstants.profileModifyCode, AppConstants.actionEdit, text);
		}
		else
		{
			activity.dialogManager.showToast("密码长度至少为4位");
		}
	}
	
	/**
	 * 提交字段修改；需要时同时提交性别并更新本地标志
	 */
	static void submitField(sjw_xiugai activity, boolean updateGender)
	{
		String code = fieldToCode(activity.fieldType);
		
		activity.requestId = Utils.newRequestId();
		
		ArrayList dats = new ArrayList();
		
		dats.add(code);
		dats.add(activity.inputValue);
		
		String text = Utils.buildRequest("1", "0", activity.userId, "0", "0", activity.userId, "0", activity.requestId, "1", "3", dats, ServiceProxy.levelCode, null);
		
		if (ServiceProxy.remoteService != null)
		{
			try 
			{
				ServiceProxy.remoteService.authorize(activity.requestId, AppConstants.profileModifyCode, AppConstants.actionEdit, text);
			} 
			catch (RemoteException e)
			{
			}
		}
		
		// The gender goes out as a second, separate request with its own request id.
		if (updateGender)
		{
			String genderCode = fieldToCode("性别");
			
			activity.requestId = Utils.newRequestId();
			
			ArrayList genderDats = new ArrayList();
			
			genderDats.add(genderCode);
			
			// The female radio checked gives "女性"; any other state gives "男性".
			if (activity.femaleRadio.isChecked())
			{
				activity.gender = "女性";
			}
			else
			{
				activity.gender = "男性";
			}
			
			genderDats.add(activity.gender);
			
			String genderText = Utils.buildRequest("1", "0", activity.userId, "0", "0", activity.userId, "0", activity.requestId, "1", "3", genderDats, ServiceProxy.levelCode, null);
			
			if (ServiceProxy.remoteService != null)
			{
				try 
				{
					ServiceProxy.remoteService.authorize(activity.requestId, AppConstants.profileModifyCode, AppConstants.actionEdit, genderText);
				} 
				catch (RemoteException e)
				{
				}
			}
			
			int flags = 0;
			
			// A missing or non-numeric setting leaves flags at 0.
			try
			{
				flags = Integer.valueOf(activity.dataStore.getSetting(AppConstants.flagKey));
			}
			catch (Exception e)
			{
			}
			
			// OR sets bits 1 and 3 and keeps the rest: 0 becomes 10, and 4 becomes 14.
			int newFlags = flags | 0xa;
			
			// The new flags are written to paramMap "p28", saved with the user record and stored
			// as a setting, so all three hold the same value.
			ServiceProxy.paramMap.put("p28", String.valueOf(newFlags));
			activity.dataStore.saveUser(ServiceProxy.paramMap);
			activity.dataStore.saveSetting(AppConstants.flagKey, String.valueOf(newFlags));
		}
	}

	@Override
	public void onDestroy()
	{
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	private BroadcastReceiver receiver = new XiugaiBroadcastReceiver(this);
    
	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, not only the first.
		ServiceProxy.submit(AppConstants.actionEdit);
	}
}
