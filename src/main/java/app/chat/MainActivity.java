/*
 * Runs the app's main menu screen. onCreate prepares the settings store, starts and binds the
 * background service, creates storage folders, loads emoji names, records screen size and device
 * identifiers, and finally posts handler message 10002. checkNetworkAndLogin clears stale tasks,
 * checks connectivity, then either opens the register dialog or sends a login request through
 * sendRequest. onLoginResult stores the outcome, fetches user info or lays out the screen through
 * setupLayout, and queues a batch of paged sync requests at most once every 36000 seconds. The
 * steps share state through static ServiceProxy fields and through sessionId, which each request
 * rewrites before it is queued.
 */
package app.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.CrashHandler;
import app.pub.DialogManager;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;
import app.pub.Utils;

public class MainActivity extends Activity {
	/**
	 * The six menu icons share mainMenuClickListener; their backgrounds are bitmaps decoded in
	 * loadBackgrounds and recycled in onPause.
	 */
	ImageView zjIcon;
	ImageView zyIcon;
	ImageView hyIcon;
	ImageView wbIcon;
	ImageView ppIcon;
	ImageView lyxxIcon;

	/**
	 * Badge views for the menu entries; in this class updateCounts writes only newWbCount,
	 * newHyCount and newLyxxCount.
	 */
	private TextView newZjCount;
	private TextView newZyCount;
	private TextView newHyCount;
	private TextView newWbCount;
	private TextView newPpCount;
	private TextView newLyxxCount;
	private TextView jfmText;
	long lastSyncTime = 1L;
	long lastCheckTime = 1L;
	private FrameLayout mainFrame;
	private TextView pageLeftText;
	private TextView pageRightText;
	/**
	 * Set in onCreate and cleared by the first loadBackgrounds call, so the icons are decoded once
	 * per activity instance.
	 */
	private boolean needsBackgrounds;
	String savedPassword;
	MessageDbHelper store;
	DialogManager dialogHelper;

	/**
	 * One listener instance serves every icon, the four tab layouts and the error text, and it is
	 * given this activity to act on.
	 */
	private View.OnClickListener mainMenuClickListener = new MainMenuClickListener(this);
	String account;
	String password;
	/**
	 * Request id of the most recently built request; every send overwrites it, so it is only
	 * meaningful right after the request that set it.
	 */
	String sessionId;
	/**
	 * Starts as "0" and is replaced, and persisted under lastStatusKey, when onLoginResult runs.
	 */
	String lastStatus;
	String pendingCode;
	TextView errorText;
	FrameLayout tabFrame;
	/**
	 * True while the icon backgrounds count as installed; setupLayout and onResume set it after
	 * loading, onPause clears it.
	 */
	private volatile boolean bitmapsLoaded;
	LinearLayout tabOneLayout;
	LinearLayout tabThreeLayout;
	LinearLayout tabFourLayout;
	boolean initialized;
	boolean loggingIn;
	boolean reconnecting;
	boolean jobDone;
	/**
	 * Set in onCreate and again whenever the login result carries update flag "2" or "3".
	 */
	boolean upgradeRequired;

	/**
	 * The first device parameter is the stored IMEI value joined directly to the stored SIM value,
	 * followed by two literal "0" entries and the three version constants. The new id is also put
	 * into ServiceProxy.extraMap under requestCodeDevice, replacing any earlier id stored for that
	 * code.
	 */
	final void sendDeviceInfo() {
		this.sessionId = Utils.newRequestId();

		ArrayList<String> deviceParams = new ArrayList<String>();
		String imei = this.store.getSetting(AppConstants.imeiKey);
		String sim = this.store.getSetting(AppConstants.simKey);

		deviceParams.add(imei + sim);
		deviceParams.add("0");
		deviceParams.add("0");
		deviceParams.add(AppConstants.formatVersion);
		deviceParams.add(AppConstants.libVersion);
		deviceParams.add(AppConstants.protocolVersion);

		String deviceRequest = Utils.buildRequest(
			"1",
			"0",
			"0",
			"0",
			"0",
			"0",
			"0",
			this.sessionId,
			"1",
			"1",
			deviceParams,
			ServiceProxy.levelCode,
			null
		);

		ServiceProxy.submitRecord(this.sessionId, AppConstants.requestCodeDevice, AppConstants.actionMain, deviceRequest);
		ServiceProxy.extraMap.put(AppConstants.requestCodeDevice, this.sessionId);
		// buildRequest has already returned a String, so clearing the list here does not change
		// the submitted request.
		deviceParams.clear();
	}

	/**
	 * Loads icon backgrounds if none are installed, then sizes the header row and branches on
	 * networkAvailable, which checkNetworkAndLogin sets before calling here.
	 */
	final void setupLayout() {
		if (!bitmapsLoaded) {
			this.loadBackgrounds();

			bitmapsLoaded = true;
		}

		this.savedPassword = this.store.getSetting(AppConstants.passKey);
		LinearLayout zjLayout = (LinearLayout) this.findViewById(R.id.mynewbbm);
		LinearLayout.LayoutParams zjParams = (LinearLayout.LayoutParams) zjLayout.getLayoutParams();

		// Header height scales with screen width from a 480 px base using integer division: 720 px
		// gives 132, 540 px gives 47520 / 480 = 99.
		zjParams.height = ServiceProxy.screenWidth * 88 / 480;
		zjLayout.setLayoutParams(zjParams);
		this.jfmText = (TextView) this.findViewById(R.id.jfm1);
		this.jfmText.setVisibility(View.GONE);
		this.mainFrame.setVisibility(View.VISIBLE);

		// Offline, only the error text is shown; counts and stored location are left untouched.
		if (!this.networkAvailable) {
			this.errorText.setVisibility(View.VISIBLE);
		} else {
			// pendingRefresh lets onResume refresh counts later, and countsEnabled lets
			// updateCounts actually fill the badges.
			this.pendingRefresh = true;

			this.countsEnabled = true;
			this.updateCounts();

			// A stored "0" means no saved coordinate. A non-numeric value throws and is swallowed;
			// if longitude fails to parse, latitude is not read at all.
			try {
				String longitudeStr = this.store.getSetting(AppConstants.longitudeKey);

				if (!longitudeStr.equals("0")) {
					ServiceProxy.longitude = Double.valueOf(longitudeStr);
				}

				String latitudeStr = this.store.getSetting(AppConstants.latitudeKey);

				if (!latitudeStr.equals("0")) {
					ServiceProxy.latitude = Double.valueOf(latitudeStr);
				}
			} catch (Exception e) {
			}
		}

		// A stored "0" means no unit size has been saved yet, so message 1290 is sent to the
		// handler instead of resizing rows.
		String mainUnit = this.store.getSetting(AppConstants.dipKey + "main");

		if (mainUnit.equals("0")) {
			this.handler.sendEmptyMessage(1290);
		} else {
			// Integer.valueOf is outside any try here, so a non-numeric stored value throws out of
			// setupLayout.
			int mainUnitPx = Integer.valueOf(mainUnit);
			LinearLayout line1 = (LinearLayout) this.findViewById(R.id.main_line1);
			LinearLayout line2 = (LinearLayout) this.findViewById(R.id.main_line2);
			LinearLayout line3 = (LinearLayout) this.findViewById(R.id.main_line3);
			LinearLayout lineN = (LinearLayout) this.findViewById(R.id.main_linexx);
			LinearLayout.LayoutParams lineNParams = (LinearLayout.LayoutParams) lineN.getLayoutParams();
			LinearLayout.LayoutParams line1Params = (LinearLayout.LayoutParams) line1.getLayoutParams();
			LinearLayout.LayoutParams line2Params = (LinearLayout.LayoutParams) line2.getLayoutParams();
			LinearLayout.LayoutParams line3Params = (LinearLayout.LayoutParams) line3.getLayoutParams();

			// The wide row spans two units plus 4 px, and the three rows are one unit tall: a unit
			// of 150 gives a width of 304 and heights of 150.
			lineNParams.width = mainUnitPx * 2 + 4;
			lineN.setLayoutParams(lineNParams);
			line1Params.height = mainUnitPx;
			line2Params.height = mainUnitPx;
			line3Params.height = mainUnitPx;
			line1.setLayoutParams(line1Params);
			line2.setLayoutParams(line2Params);
			line3.setLayoutParams(line3Params);
		}

		
	}

	/**
	 * checkNetworkAndLogin passes the stored account as the first argument and the stored password
	 * as the second. The first argument is placed both in the parameter list and in the sixth
	 * buildRequest slot.
	 */
	final void sendRequest(String password, String sessionKey) {
		boolean didSend = true;

		this.sessionId = Utils.newRequestId();

		ArrayList<String> loginParams = new ArrayList<String>();

		loginParams.add("2");
		loginParams.add(password);
		loginParams.add(sessionKey);
		loginParams.add("0");
		loginParams.add(AppConstants.formatVersion);
		loginParams.add(AppConstants.libVersion);
		loginParams.add(AppConstants.protocolVersion);

		String loginRequest = Utils.buildRequest(
			"1",
			"0",
			"0",
			"0",
			"0",
			password,
			"0",
			this.sessionId,
			"1",
			"2",
			loginParams,
			ServiceProxy.levelCode,
			null
		);

		// A null remoteService or a RemoteException from authorize both count as not sent. The id
		// is recorded in extraMap only after authorize returns normally.
		if (ServiceProxy.remoteService != null) {
			try {
				ServiceProxy.remoteService.authorize(
					this.sessionId,
					AppConstants.requestCode1005,
					AppConstants.actionMain,
					loginRequest
				);
				ServiceProxy.extraMap.put(AppConstants.requestCode1005, this.sessionId);
			} catch (RemoteException e) {
				didSend = false;
			}
		} else {
			didSend = false;
		}

		loginParams.clear();

		// Any failed send ends with message dialog code 2; the loading bar shown by the caller is
		// not touched here.
		if (!didSend) {
			dialogHelper.showMessageByCode(2);
		}
	}

	/**
	 * Runs only when ServiceProxy.isReady(). setMode(false) is called even while countsEnabled is
	 * still false.
	 */
	final void updateCounts() {
		if (ServiceProxy.isReady()) {
			ServiceProxy.setMode(false);

			if (this.countsEnabled) {
				try {
					int wdNewCount = this.store.getWdNewCount();

					// Each badge shows its count when positive and is hidden otherwise: a count of
					// 3 shows "3", and 0 hides the badge.
					if (wdNewCount > 0) {
						this.newWbCount.setVisibility(View.VISIBLE);
						this.newWbCount.setText(String.valueOf(wdNewCount));
					} else {
						this.newWbCount.setVisibility(View.GONE);
					}

					int hyNewCount = this.store.countUnreadAll("9");

					if (hyNewCount > 0) {
						this.newHyCount.setVisibility(View.VISIBLE);
						this.newHyCount.setText(String.valueOf(hyNewCount));
					} else {
						this.newHyCount.setVisibility(View.GONE);
					}

					int lyxxNewCount = this.store.countUnreadOther("9");

					if (lyxxNewCount > 0) {
						this.newLyxxCount.setVisibility(View.VISIBLE);
						this.newLyxxCount.setText(String.valueOf(lyxxNewCount));
					} else {
						this.newLyxxCount.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	// Builds a sync request for the current account and session and queues it with the service.
	private void queueSyncRequest(String type, String mode, String subType, ArrayList<String> params, String requestCode) {
		String request = Utils.buildRequest(
			type,
			"0",
			this.account,
			"0",
			"0",
			this.account,
			"0",
			this.sessionId,
			mode,
			subType,
			params,
			ServiceProxy.levelCode,
			null
		);

		// Uses whatever sessionId holds at call time, so consecutive calls without a new id share
		// one id. The action is "0" rather than actionMain, and requestCode must parse as an int.
		ServiceProxy.submitRecord(this.sessionId, Integer.parseInt(requestCode), "0", request);
	}

	/**
	 * Update flag "3" skips user lookup and all syncing and goes straight to the mandatory upgrade
	 * dialog; any other flag runs the login follow-up first.
	 */
	final void onLoginResult(String updateFlag, String status) {
		ServiceProxy.reset();
		this.lastStatus = status;
		this.store.saveSetting(AppConstants.lastStatusKey, this.lastStatus);
		this.store.saveSetting(AppConstants.updateFlagKey, updateFlag);

		if (!updateFlag.equals("3")) {
			this.store.userId = this.account;
			// Sets the store's user, then loads the cached record for this account into
			// ServiceProxy.paramMap.
			ServiceProxy.paramMap = this.store.getUser(this.account);

			boolean needUserInfo = true;

			if (ServiceProxy.paramMap != null) {
				String userTime = this.store.getSetting(this.account + "GGUP56");

				// Cached user data counts as fresh for 36000 seconds. With a stored time of 70000
				// and now at 100000, the gap is 30000, so setupLayout runs directly. The stored
				// value must be numeric or Integer.valueOf throws.
				if (Utils.nowSeconds() - Integer.valueOf(userTime).intValue() < 36000) {
					needUserInfo = false;
				}
			}

			if (!needUserInfo) {
				this.setupLayout();
			} else {
				// When the user record is stale or missing, setupLayout is not called here; only
				// the user info request is queued.
				this.sessionId = Utils.newRequestId();

				ArrayList<String> userParams = new ArrayList<String>();

				userParams.add(this.account);

				String userRequest = Utils.buildRequest(
					"1",
					"0",
					this.account,
					"0",
					"0",
					this.account,
					"0",
					this.sessionId,
					"2",
					"1",
					userParams,
					ServiceProxy.levelCode,
					null
				);

				ServiceProxy.submitRecord(this.sessionId, AppConstants.requestCodeUser, AppConstants.actionMain, userRequest);
				ServiceProxy.extraMap.put(AppConstants.requestCodeUser, this.sessionId);
			}

			// Submits whatever has been queued for actionMain, whichever branch ran above.
			ServiceProxy.submit(AppConstants.actionMain);

			String syncTime = this.store.getSetting(this.account + AppConstants.syncTimeSuffix);
			int now = Utils.nowSeconds();

			// Full sync at most every 36000 seconds per account
			if ((!syncTime.equals("0") ? now - Integer.valueOf(syncTime).intValue() : now) > 36000) {
				// The timestamp is written before anything is queued, so a second call within the
				// window skips the whole batch.
				this.store.saveSetting(this.account + AppConstants.syncTimeSuffix, String.valueOf(Utils.nowSeconds()));

				// Items are requested when there is no cached list or it is empty, and again when
				// the last item fetch is over 72000 seconds old.
				ArrayList<?> cachedItems = this.store.getLyList(this.store.getSetting(AppConstants.accountKey));
				boolean needItems = true;

				if (cachedItems != null) {
					if (cachedItems.size() > 0) {
						needItems = false;
					}

					// The stored items time must parse as an int; a null list skips this check and
					// keeps needItems true.
					int itemsTime = Integer.valueOf(this.store.getSetting(AppConstants.itemsTimeKey));

					if (Utils.nowSeconds() - itemsTime > 72000) {
						needItems = true;
					}
				}

				if (needItems) {
					this.store.saveSetting(AppConstants.itemsTimeKey, String.valueOf(Utils.nowSeconds()));
					// One id is made before the loop, so all three type 9 page requests share it.
					this.sessionId = Utils.newRequestId();

					ArrayList<String> itemParams = new ArrayList<String>();

					for (String page : new String[]{"1", "2", "3"}) {
						itemParams.clear();
						itemParams.add(page);
						this.queueSyncRequest("9", "1", "1", itemParams, AppConstants.syncCode9Sub1);
					}
				}

				this.store.saveSetting(AppConstants.sync12TimeKey, String.valueOf(Utils.nowSeconds()));

				ArrayList<String> params12 = new ArrayList<String>();

				for (String page : new String[]{"1", "2", "3"}) {
					// Type 12 gets a fresh id for each page.
					this.sessionId = Utils.newRequestId();
					params12.clear();
					params12.add(page);
					this.queueSyncRequest("12", "1", "5", params12, AppConstants.syncCode12Sub5);
				}

				this.store.saveSetting(AppConstants.sync2TimeKey, String.valueOf(Utils.nowSeconds()));
				// As with type 9, the three type 2 page requests share this single id.
				this.sessionId = Utils.newRequestId();

				ArrayList<String> params2 = new ArrayList<String>();

				for (String page : new String[]{"1", "2", "3"}) {
					params2.clear();
					params2.add(page);
					this.queueSyncRequest("2", "1", "8", params2, AppConstants.syncCode2Sub8);
				}

				ArrayList<String> params19 = new ArrayList<String>();

				// Each page is sent with subtypes 1 and 4, each under its own id, from the same
				// one-element list.
				for (String page : new String[]{"1", "2", "3"}) {
					params19.clear();
					params19.add(page);
					this.sessionId = Utils.newRequestId();
					this.queueSyncRequest("19", "1", "1", params19, AppConstants.syncCode19Sub1);
					this.sessionId = Utils.newRequestId();
					this.queueSyncRequest("19", "1", "4", params19, AppConstants.syncCode19Sub4);
				}

				// The second type 19 pass adds a trailing "1" after the page number and uses mode
				// "5" with subtypes 12 and 15.
				for (String page : new String[]{"1", "2", "3"}) {
					params19.clear();
					params19.add(page);
					params19.add("1");
					this.sessionId = Utils.newRequestId();
					this.queueSyncRequest("19", "5", "12", params19, AppConstants.syncCode19Sub12);
					this.sessionId = Utils.newRequestId();
					this.queueSyncRequest("19", "5", "15", params19, AppConstants.syncCode19Sub15);
				}

				ArrayList<String> params13 = new ArrayList<String>();

				// Type 13 is requested for page "1" only, once with subtype 1 and once with
				// subtype 4.
				params13.add("1");
				this.sessionId = Utils.newRequestId();
				this.queueSyncRequest("13", "1", "1", params13, AppConstants.syncCode13Sub1);
				this.sessionId = Utils.newRequestId();
				this.queueSyncRequest("13", "1", "4", params13, AppConstants.syncCode13Sub4);

				ArrayList<String> params16 = new ArrayList<String>();

				// Type 16 covers two pages, each with subtypes 1 and 6, and then the same two
				// pages with subtype 8 below.
				for (String page : new String[]{"1", "2"}) {
					params16.clear();
					params16.add(page);
					this.sessionId = Utils.newRequestId();
					this.queueSyncRequest("16", "1", "1", params16, AppConstants.syncCode16Sub1);
					this.sessionId = Utils.newRequestId();
					this.queueSyncRequest("16", "1", "6", params16, AppConstants.syncCode16Sub6);
				}

				ArrayList<String> params16Extra = new ArrayList<String>();

				for (String page : new String[]{"1", "2"}) {
					params16Extra.clear();
					params16Extra.add(page);
					this.sessionId = Utils.newRequestId();
					this.queueSyncRequest("16", "1", "8", params16Extra, AppConstants.syncCode16Sub8);
				}
			}
		}

		// Flags "2" and "3" open the same upgrade dialog, which differs only in its message text,
		// and both set upgradeRequired.
		if (updateFlag.equals("2")) {
			this.upgradeRequired = true;
			this.dialogHelper.showListDialog(
				AppConstants.dialogUpgrade,
				"\u8f6f\u4ef6\u5347\u7ea7",
				"\u672c\u8f6f\u4ef6\u6709\u66f4\u65b0,\u73b0\u6709\u7248\u672c\u53ef\u4ee5\u7ee7\u7eed\u4f7f\u7528",
				new String[]{"\u5347\u7ea7\u8f6f\u4ef6"}
			);
		}

		if (updateFlag.equals("3")) {
			this.upgradeRequired = true;
			this.dialogHelper.showListDialog(
				AppConstants.dialogUpgrade,
				"\u8f6f\u4ef6\u5347\u7ea7",
				"\u672c\u8f6f\u4ef6\u5fc5\u987b\u5347\u7ea7\u624d\u80fd\u7ee7\u7eed\u4f7f\u7528",
				new String[]{"\u5347\u7ea7\u8f6f\u4ef6"}
			);
		}

		if (updateFlag.equals("1")) {
			// A stored tip setting of "no" suppresses the reminder.
			String passwordTip = this.store.getSetting(AppConstants.passwordTipKey);
			String storedPassword = this.store.getSetting(AppConstants.passKey);

			// Remind the user to change the default password unless they opted out
			if (!passwordTip.equals("no") && storedPassword.equals("123456")) {
				this.dialogHelper.showChangePasswordDialog(
					AppConstants.dialogPasswordTip,
					this.account,
					"123456",
					this.getResources().getString(R.string.hyhy),
					"\u4e0d\u518d\u63d0\u793a"
				);
			}
		}
	}

	/**
	 * Decodes six raw drawables into BitmapDrawables and sets them as icon backgrounds. The flag
	 * is cleared first, so later calls from setupLayout or onResume on the same instance do
	 * nothing.
	 */
	private void loadBackgrounds() {
		if (this.needsBackgrounds) {
			this.needsBackgrounds = false;

			Bitmap newIcoBitmap = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.ico_pp));
			BitmapDrawable newIcoDrawable = new BitmapDrawable(this.getResources(), newIcoBitmap);

			this.ppIcon.setBackgroundDrawable(newIcoDrawable);

			Bitmap xwIcoBitmap = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.ico_zj));
			BitmapDrawable xwIcoDrawable = new BitmapDrawable(this.getResources(), xwIcoBitmap);

			this.zjIcon.setBackgroundDrawable(xwIcoDrawable);

			Bitmap zxIcoBitmap = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.ico_wb));
			BitmapDrawable zxIcoDrawable = new BitmapDrawable(this.getResources(), zxIcoBitmap);

			this.wbIcon.setBackgroundDrawable(zxIcoDrawable);

			Bitmap myIcoBitmap = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.ico_hy));
			BitmapDrawable myIcoDrawable = new BitmapDrawable(this.getResources(), myIcoBitmap);

			this.hyIcon.setBackgroundDrawable(myIcoDrawable);

			Bitmap hyIcoBitmap = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.ico_zy));
			BitmapDrawable hyIcoDrawable = new BitmapDrawable(this.getResources(), hyIcoBitmap);

			this.zyIcon.setBackgroundDrawable(hyIcoDrawable);

			Bitmap myaIcodBitmap = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.ico_xx));
			BitmapDrawable myaIcodBDrawable = new BitmapDrawable(this.getResources(), myaIcodBitmap);

			this.lyxxIcon.setBackgroundDrawable(myaIcodBDrawable);
		}
	}

	final void checkNetworkAndLogin() {
		// Removes stored tasks for the device, login and user request codes, passing the current
		// time in seconds to deleteOldTasks.
		this.store.deleteOldTasks(AppConstants.requestCodeDevice, Utils.nowSeconds());
		this.store.deleteOldTasks(AppConstants.requestCode1005, Utils.nowSeconds());
		this.store.deleteOldTasks(AppConstants.requestCodeUser, Utils.nowSeconds());

		try {
			((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE)).cancel(1);
		} catch (Exception e) {
		}

		NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE))
			.getActiveNetworkInfo();

		// No active network, or one that is not connected, goes straight to setupLayout, which
		// then shows the error text.
		if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
			this.networkAvailable = false;
			this.setupLayout();
		} else {
			this.networkAvailable = true;

			if (ServiceProxy.remoteService != null) {
				try {
					// A bound service is restarted before login; remote errors are ignored.
					ServiceProxy.remoteService.restart();
				} catch (RemoteException e) {
				}
			}

			this.account = this.store.getSetting(AppConstants.accountKey);
			this.password = this.store.getSetting(AppConstants.passKey);

			// Credentials count as present unless both stored values are "0"; one "0" alongside a
			// real value still sends a login.
			boolean hasCredentials = this.account != null && this.password != null
				&& !(this.account.equals("0") && this.password.equals("0"));

			if (hasCredentials) {
				// The loading bar is shown before sending; a failed send leads to message dialog
				// code 2 from sendRequest.
				this.loggingIn = true;
				this.dialogHelper.showLoadingBar();
				this.sendRequest(this.account, this.password);
			} else {
				this.dialogHelper.showRegisterDialog(AppConstants.dialogLogin, this.account, this.password);
			}
		}
	}

	/**
	 * Registered in onCreate for the AppConstants.actionMain action only, and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver connectivityReceiver = new ActionReceiver(this);

	boolean waiting;

	/**
	 * Written by checkNetworkAndLogin and read by setupLayout to choose between the error text and
	 * the count refresh.
	 */
	boolean networkAvailable;

	public Handler handler = new MessageHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //捕捉异常
		CrashHandler crashHandler = CrashHandler.getInstance();

		crashHandler.init(this);

		// These flags make the first setupLayout or onResume decode the icon backgrounds.
		this.needsBackgrounds = true;
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.bitmapsLoaded = false;
		this.waiting = true;
		// ServiceProxy.context points at this activity until onDestroy clears it.
		ServiceProxy.enabled = true;
		ServiceProxy.context = this;
		this.setContentView(R.layout.lay_main);

		this.zjIcon = (ImageView) this.findViewById(R.id.main_ico_zj);
		this.zyIcon = (ImageView) this.findViewById(R.id.main_ico_zy);
		this.hyIcon = (ImageView) this.findViewById(R.id.main_ico_hy);
		this.wbIcon = (ImageView) this.findViewById(R.id.main_ico_wb);
		this.ppIcon = (ImageView) this.findViewById(R.id.main_ico_pp);
		this.lyxxIcon = (ImageView) this.findViewById(R.id.main_ico_lyxx);
		this.newZjCount = (TextView) this.findViewById(R.id.main_new_zj);
		this.newZyCount = (TextView) this.findViewById(R.id.main_new_zy);
		this.newHyCount = (TextView) this.findViewById(R.id.main_new_hy);
		this.newWbCount = (TextView) this.findViewById(R.id.main_new_wb);
		this.newPpCount = (TextView) this.findViewById(R.id.main_new_pp);
		this.newLyxxCount = (TextView) this.findViewById(R.id.main_new_lyxx);
		this.pageLeftText = (TextView) this.findViewById(R.id.main_page_left);
		this.pageRightText = (TextView) this.findViewById(R.id.main_page_right);


		this.zjIcon.setOnClickListener(this.mainMenuClickListener);
		this.zyIcon.setOnClickListener(this.mainMenuClickListener);
		this.hyIcon.setOnClickListener(this.mainMenuClickListener);
		this.wbIcon.setOnClickListener(this.mainMenuClickListener);
		this.ppIcon.setOnClickListener(this.mainMenuClickListener);
		this.lyxxIcon.setOnClickListener(this.mainMenuClickListener);
		this.tabOneLayout = (LinearLayout) this.findViewById(R.id.bbb1);
		this.tabFrame = (FrameLayout) this.findViewById(R.id.bbb2);
		this.tabThreeLayout = (LinearLayout) this.findViewById(R.id.bbb3);
		this.tabFourLayout = (LinearLayout) this.findViewById(R.id.bbb4);

		this.tabOneLayout.setOnClickListener(this.mainMenuClickListener);
		this.tabFrame.setOnClickListener(this.mainMenuClickListener);
		this.tabThreeLayout.setOnClickListener(this.mainMenuClickListener);
		this.tabFourLayout.setOnClickListener(this.mainMenuClickListener);
		this.errorText = (TextView) this.findViewById(R.id.main_err);
		this.errorText.setTextColor(Color.GRAY);
		this.errorText.setOnClickListener(this.mainMenuClickListener);
		this.initialized = true;
		this.pendingRefresh = false;
		this.reconnecting = false;
		this.jobDone = false;
		this.lastStatus = "0";
		this.upgradeRequired = true;
		this.pendingCode = "0";
		// remoteService starts as null; sendRequest treats null as a failed send and
		// checkNetworkAndLogin skips the restart.
		ServiceProxy.isBound = true;
		ServiceProxy.remoteService = null;
		this.store = MessageDbHelper.getInstance(this);

		String storedDbVersion = this.store.getSetting(AppConstants.dbvKey);

		// A stored database version that differs from appVersion triggers initTables(true).
		if (!storedDbVersion.equals(AppConstants.appVersion)) {
			this.store.initTables(true);
		}

		// A fresh map drops any request ids recorded by an earlier instance.
		ServiceProxy.extraMap = new HashMap<Integer, String>();
		// The service is both started and bound, so it keeps running as a started service after
		// unbindService in onDestroy.
		this.startService(new Intent(this, mhdservice.class));


		this.mainFrame = (FrameLayout) this.findViewById(R.id.stbjx);

		String rootDir = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
		String photoDir = rootDir + "/mhd";
		String configDir = rootDir + "/con";
		File photoFile = new File(photoDir);
		boolean hasRequiredDirs = true;

		// The flag is restored as soon as mkdir returns without throwing.
		if (!photoFile.exists()) {
			hasRequiredDirs = false;

			try {
				photoFile.mkdir();

				hasRequiredDirs = true;
			} catch (Exception e) {
			}
		}

		if (hasRequiredDirs) {
			String photoRoot = photoDir + "/";

			this.store.saveSetting(AppConstants.gmlKey, photoRoot);
			ServiceProxy.imageDir = photoRoot;
		}

		File configFile = new File(configDir);

		// hasRequiredDirs carries over from the photo folder, so if that step failed the config
		// path is not saved either.
		if (!configFile.exists()) {
			try {
				configFile.mkdir();
			} catch (Exception e) {
				hasRequiredDirs = false;
			}
		}

		if (hasRequiredDirs) {
			String configRoot = configDir + "/";

			ServiceProxy.configValue = configRoot;
			this.store.saveSetting(AppConstants.gmlPzKey, configRoot);
		}

		this.conn = new BindConnection(this);
		Intent serviceIntent = new Intent(this, mhdservice.class);

		this.bindService(serviceIntent, this.conn, Context.BIND_AUTO_CREATE);

		try {
			// Reads the emoji name list from the bq.bin asset with Java serialization; on any
			// failure ServiceProxy.emojiNames keeps its previous value.
			InputStream streamIn = this.getAssets().open("bq.bin");
			ObjectInputStream objectIn = new ObjectInputStream(streamIn);

			ServiceProxy.emojiNames = (ArrayList) objectIn.readObject();
			objectIn.close();
		} catch (Exception e) {
		}

		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

		// Screen size is kept in ServiceProxy and in settings; setupLayout and DialogManager use
		// the width.
		ServiceProxy.screenWidth = displayMetrics.widthPixels;
		ServiceProxy.screenHeight = displayMetrics.heightPixels;
		this.store.saveSetting(AppConstants.widthKey, String.valueOf(ServiceProxy.screenWidth));
		this.store.saveSetting(AppConstants.heightKey, String.valueOf(ServiceProxy.screenHeight));

		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

		// Saved under imeiKey and simKey; sendDeviceInfo reads both back and joins them into its
		// first parameter.
		ServiceProxy.deviceId = telephonyManager.getDeviceId();
		ServiceProxy.simSerial = telephonyManager.getSimSerialNumber();
		this.store.saveSetting(AppConstants.imeiKey, ServiceProxy.deviceId);
		this.store.saveSetting(AppConstants.simKey, ServiceProxy.simSerial);

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(AppConstants.actionMain);
		this.registerReceiver(this.connectivityReceiver, intentFilter);
		this.dialogHelper = DialogManager.create(ServiceProxy.screenWidth, this.handler, this, this.store);

		// Stays false until setupLayout takes the online path, so updateCounts leaves the badges
		// alone before then.
		this.countsEnabled = false;
		this.handler.sendEmptyMessage(10002);
	}

	@Override
	public void onDestroy() {
		// Undoes the receiver registration and binding made in onCreate, then submits action "0"
		// if ServiceProxy still reports being bound.
		this.unregisterReceiver(this.connectivityReceiver);
		this.unbindService(this.conn);

		if (ServiceProxy.isBound) {
			ServiceProxy.submit("0");
		}

		ServiceProxy.context = null;

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (this.bitmapsLoaded) {
			if (needsBackgrounds) {
				BitmapDrawable newIcoDrawable = (BitmapDrawable) this.ppIcon.getBackground();

				this.ppIcon.setBackgroundResource(0);
				newIcoDrawable.setCallback(null);
				newIcoDrawable.getBitmap().recycle();

				BitmapDrawable xwIcoDrawable = (BitmapDrawable) this.zjIcon.getBackground();

				this.zjIcon.setBackgroundResource(0);
				xwIcoDrawable.setCallback(null);
				xwIcoDrawable.getBitmap().recycle();

				BitmapDrawable zxIcoDrawable = (BitmapDrawable) this.wbIcon.getBackground();

				this.wbIcon.setBackgroundResource(0);
				zxIcoDrawable.setCallback(null);
				zxIcoDrawable.getBitmap().recycle();

				BitmapDrawable myIcoDrawable = (BitmapDrawable) this.hyIcon.getBackground();

				this.hyIcon.setBackgroundResource(0);
				myIcoDrawable.setCallback(null);
				myIcoDrawable.getBitmap().recycle();

				BitmapDrawable hyIcoDrawable = (BitmapDrawable) this.zyIcon.getBackground();

				this.zyIcon.setBackgroundResource(0);
				hyIcoDrawable.setCallback(null);
				hyIcoDrawable.getBitmap().recycle();

				BitmapDrawable myaIcoDrawable = (BitmapDrawable) this.lyxxIcon.getBackground();

				this.lyxxIcon.setBackgroundResource(0);
				myaIcoDrawable.setCallback(null);
				myaIcoDrawable.getBitmap().recycle();
			}

			bitmapsLoaded = false;
		}
	}

	@Override
	public void onResume() {
		// Reloads backgrounds after a pause. Once setupLayout has taken the online path, it
		// refreshes counts and resubmits actionMain while bound, and finishes the activity when
		// not bound.
		super.onResume();

		if (!bitmapsLoaded) {
			this.loadBackgrounds();

			bitmapsLoaded = true;
		}
		if (this.pendingRefresh) {
			if (ServiceProxy.isBound) {
				this.updateCounts();
				ServiceProxy.submit(AppConstants.actionMain);
			}

			if (!ServiceProxy.isBound) {
				this.finish();
			}
		}
	}

	/**
	 * countsEnabled gates updateCounts; pendingRefresh gates the refresh in onResume; conn is the
	 * binding created in onCreate and released in onDestroy.
	 */
	private boolean countsEnabled;
	private boolean pendingRefresh;
	private ServiceConnection conn;
}
