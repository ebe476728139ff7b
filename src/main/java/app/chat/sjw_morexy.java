/*
 * Shows the act_xysm screen with two buttons: gz_back goes to MorexyCloseClickListener and
 * myaddadd to MorexySaveCloseClickListener, each given this activity. db holds the shared
 * MessageDbHelper instance, set between the two listener assignments.
 */
package app.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import app.pub.MessageDbHelper;

public class sjw_morexy extends Activity {
	MessageDbHelper db;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.act_xysm);
		Button closeButton = (Button) findViewById(R.id.gz_back);
		closeButton.setOnClickListener(new MorexyCloseClickListener(this));
		// 获取存储访问实例
		db = MessageDbHelper.getInstance(this);
		Button saveCloseButton = (Button) findViewById(R.id.myaddadd);
		saveCloseButton
				.setOnClickListener(new MorexySaveCloseClickListener(this));

	}
}
