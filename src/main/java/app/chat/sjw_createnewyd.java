package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.pub.AppConstants;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;
import app.pub.Utils;

/**
 * Form screen with mc, dz, dh and jwd fields plus a list backed by NearbyAdapter. Every click goes
 * to one shared listener.
 */
public class sjw_createnewyd extends Activity {
	private ImageView avatarBgView;

	private EditText ccListInput;
	Button fetchButton;

	Button addButton;
	Button showButton;
	DialogManager netManager;
	MessageDbHelper dataManager;
	Button cancelButton;
	Button confirmButton;
	Button cdButton;
	EditText searchInput;

	ScrollView scrollView;

	String addressText;
	String dhValue;
	String shopId;
	boolean photoChanged;

	ListView shopList;
	NearbyAdapter listAdapter;
	ImageView avatarView;
	ImageView dzIcon;
	ImageView mcIcon;
	ImageView dhIcon;
	ImageView jwdIcon;
	TextView mcText;
	TextView dzText;
	TextView dhText;
	private TextView jwdText;
	LinearLayout selMcLayout;
	LinearLayout selDzLayout;
	LinearLayout selDhLayout;
	LinearLayout selJwdLayout;
	public Handler handler = new CreateNightclubHandler(this);
	final void exit() {
		if (!ServiceProxy.enabled) {

			setContentView(R.layout.mykkkk);
		}
		this.finish();
	}

	/**
	 * Only a kindEleven result for a kindFour request is handled. photoChanged is set only when
	 * the file named by ServiceProxy.modeFlag decodes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == AppConstants.kindEleven && requestCode == AppConstants.kindFour) {
			Bitmap bitmap = Utils.loadBitmap(ServiceProxy.modeFlag, AppConstants.thumbSize);
			if (bitmap != null) {
				avatarView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				avatarBgView.setVisibility(View.VISIBLE);
				photoChanged = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	long lastTime = 1;
	long now = 1;
	int pageIndex = 0;
	int pageCount = 1;
	// The row under review (mode08 of tab17) until the 1056 reply removes it.
	int pendingPosition;
	String pendingP9, pendingP10;

	/**
	 * Forgets the previous icon pick before a new one is made, so submit needs a fresh icon.
	 */
	final void cleanPageData() {
		photoChanged = false;
		avatarBgView.setVisibility(View.GONE);
	}
	/**
	 * These are built during field initialization, before onCreate has looked up any view.
	 */
	private View.OnClickListener clickListener = new CreateNightclubClickListener(this);

	private BroadcastReceiver receiver = new CreateNightclubReceiver(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_yd);
		// Set to 100 here; onResume fills jwdText only when the value is 10, so a resume right
		// after creation leaves it untouched unless something else has set it to 10.
		ServiceProxy.pendingCount = 100;
		photoChanged = false;
		dataManager = MessageDbHelper.getInstance(this);
		int width = ServiceProxy.screenWidth;
		int height = ServiceProxy.screenHeight;
		// The handler field is initialized at construction, so it already exists when passed here.
		this.netManager = DialogManager.create(width, this.handler, this, dataManager);

		shopId = dataManager.getSetting(AppConstants.loginKey);

		avatarView = (ImageView) findViewById(R.id.page_mytx);
		avatarBgView = (ImageView) findViewById(R.id.page_mytx_zz);
		mcIcon = (ImageView) findViewById(R.id.nshop_mci);
		dzIcon = (ImageView) findViewById(R.id.nshop_dzi);
		dhIcon = (ImageView) findViewById(R.id.nshop_dhi);
		jwdIcon = (ImageView) findViewById(R.id.nshop_jwdi);
		selMcLayout = (LinearLayout) findViewById(R.id.nshop_selmc);
		selDzLayout = (LinearLayout) findViewById(R.id.nshop_seldz);
		selDhLayout = (LinearLayout) findViewById(R.id.nshop_seldh);
		selJwdLayout = (LinearLayout) findViewById(R.id.nshop_seljwd);
		searchInput = (EditText) findViewById(R.id.nshop_dssn);

		ccListInput = (EditText) findViewById(R.id.nshop_cclist);
		confirmButton = (Button) findViewById(R.id.myaddisok);
		this.fetchButton = (Button) findViewById(R.id.myaddget);
		this.showButton = (Button) findViewById(R.id.myshh);
		this.cancelButton = (Button) findViewById(R.id.myaddisno);

		shopList = (ListView) findViewById(R.id.shop_list);
		listAdapter = new NearbyAdapter(this.handler, this, AppConstants.tab17);
		shopList.setAdapter(listAdapter);

		scrollView = (ScrollView) findViewById(R.id.nyd_xiugai);
		mcText = (TextView) findViewById(R.id.nshop_mc);
		dzText = (TextView) findViewById(R.id.nshop_dz);

		dhText = (TextView) findViewById(R.id.nshop_dh);
		jwdText = (TextView) findViewById(R.id.nshop_jwd);
		cdButton = (Button) findViewById(R.id.mycd1);
		addButton = (Button) findViewById(R.id.myaddadd);

		cdButton.setOnClickListener(this.clickListener);
		addButton.setOnClickListener(this.clickListener);
		avatarView.setOnClickListener(this.clickListener);
		showButton.setOnClickListener(this.clickListener);

		selMcLayout.setOnClickListener(this.clickListener);
		selDzLayout.setOnClickListener(this.clickListener);
		selDhLayout.setOnClickListener(this.clickListener);
		selJwdLayout.setOnClickListener(this.clickListener);
		mcIcon.setOnClickListener(this.clickListener);
		dzIcon.setOnClickListener(this.clickListener);
		dhIcon.setOnClickListener(this.clickListener);
		jwdIcon.setOnClickListener(this.clickListener);
		confirmButton.setOnClickListener(this.clickListener);
		this.cancelButton.setOnClickListener(this.clickListener);
		this.fetchButton.setOnClickListener(this.clickListener);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConstants.actionCreateYd);

		// onCreate has no early return, so this registration always pairs with the unregister in
		// onDestroy.
		this.registerReceiver(this.receiver, intentFilter);

	}

	public void onDestroy() {
		this.unregisterReceiver(this.receiver);

		super.onDestroy();
	}

	/**
	 * Back is consumed and routed through exit().
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back = true;
			this.exit();
		} else {
			back = super.onKeyDown(keyCode, event);
		}

		return back;
	}

	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first.
		ServiceProxy.submit(AppConstants.actionCreateYd);
		if (ServiceProxy.pendingCount == 10) {
			// Shows longitude, then latitude, such as "120.1 - 30.2". String.valueOf renders a
			// null longitude as "null".
			jwdText.setText(new StringBuilder(String.valueOf(this.dataManager.getSetting(AppConstants.longitudeKey))).append(" - ").
			append(this.dataManager.getSetting(AppConstants.latitudeKey)).toString());
		}
	}

}
