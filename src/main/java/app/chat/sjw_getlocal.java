/*
 * Shows longitude, latitude and address texts and three buttons, all handled by one
 * GetLocalClickListener built around this activity. GetLocalReceiver listens for actionGetLocal
 * from onCreate until onDestroy, and the same action is submitted to ServiceProxy on every
 * onResume.
 */
package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;

public class sjw_getlocal extends Activity {
	Button cdButton ;
	Button addButton ;
	Button localButton ;

	MessageDbHelper dataStore;

    DialogManager loader;

	TextView longitudeText ;
	TextView latitudeText ;
	TextView addressText ;

	private View.OnClickListener clickListener = new GetLocalClickListener(this);
	
	private BroadcastReceiver receiver = new GetLocalReceiver(this);
	
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
	    setContentView(R.layout.act_getlocal);
	    
	    longitudeText = (TextView)findViewById(R.id.xl_jd);
	    latitudeText = (TextView)findViewById(R.id.xl_wd);
	    addressText = (TextView)findViewById(R.id.xl_addr);
	    cdButton = (Button)findViewById(R.id.mycd1);
	    localButton = (Button)findViewById(R.id.mylocal);
	    addButton = (Button)findViewById(R.id.myaddadd);
	    
		cdButton.setOnClickListener(clickListener);
		localButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		
	    dataStore = MessageDbHelper.getInstance(this);
	    int swd = ServiceProxy.screenWidth;
	    int shd = ServiceProxy.screenHeight;
	        
	    // Created with no handler.
	    loader = DialogManager.create(swd,null,this,dataStore);

		//注册频道,接收广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionGetLocal);
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(receiver, filter);
    }
    
    @Override
	public void onDestroy(){
		unregisterReceiver(receiver);
	    super.onDestroy();
	}
    
    @Override
    public void onResume() {
        // Submitted before super.onResume, each time the screen returns to the front.
        ServiceProxy.submit(AppConstants.actionGetLocal);
        super.onResume();
    }
}
