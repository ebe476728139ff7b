/*
 * Shows the help screen and reads the user id from ServiceProxy.paramMap. The submit button goes
 * to SuggestionSendClickListener and the back button to HelpmeButtonClickListener, each given this
 * activity. The back key closes the page through exitPage.
 */
package app.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import app.pub.ServiceProxy;

public class sjw_helpme extends Activity {
	
	  private Button submitButton;
	  private Button backButton;
	  String userId;
	  EditText contentEdit;

	  final void exitPage() {
		if (!ServiceProxy.enabled) {
			setContentView(R.layout.mykkkk);
		}
		finish();
	  }
	  /**  
	   * 
	   *  创建帮助界面
	   *  
	   */
	  
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.act_bott_help );
	     //设置界面上的内容
	    contentEdit=(EditText) findViewById(R.id.xg_edit);
	    // paramMap is read here without a null check, so it must be set before this page opens; a
	    // missing p1 gives "0".
	    if (ServiceProxy.paramMap.containsKey("p1"))
			userId = (String) ServiceProxy.paramMap.get("p1");
		else
			userId ="0";
	    submitButton = (Button) findViewById(R.id.myaddadd);
	    submitButton.setOnClickListener(new SuggestionSendClickListener(this));
	    backButton=(Button) findViewById(R.id.mycd1);
	    backButton.setOnClickListener(new HelpmeButtonClickListener(this));
	  }

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Other keys go to the default handling; back is consumed after exitPage.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, msg);
		} // 如果是其它键
		exitPage();
		return true;
	}

}
