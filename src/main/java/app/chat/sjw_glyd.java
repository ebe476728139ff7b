/*
 * Shows an editable profile page built from a map read from AppConstants.currentGroupFile: text
 * fields are filled from keys p2 to p11, the avatar from p1, and a horizontal picture grid from
 * p8. One ManageClickListener, one ManageHandler and one ManageReceiver, each given this activity,
 * take the clicks, the handler messages and the actionMyWglyd broadcasts. A picture result returns
 * through onActivityResult, which builds an upload request and passes it to
 * ServiceProxy.remoteService. ServiceProxy supplies shared static state such as screen size, image
 * directory and request flags, and onResume submits a refresh through it each time the page comes
 * back.
 */
package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class sjw_glyd extends Activity {

	ImageView nameArrow;
	ImageView phoneArrow;
	ImageView addressArrow;
	ImageView hobbyArrow;
	ImageView validityArrow;
	TextView nameText;
	TextView addressText;
	TextView phoneText;
	private TextView locationText;
	TextView hobbyText;
	TextView validityText;
	private ImageView locationArrow;
	EditText contentEdit;
	ImageView avatarView;
	private ImageView avatarMask;
	/**
	 * Map read from the group file in onCreate; a null result ends the page. Values are cast to
	 * CharSequence or String when read, so each key that is used must hold text.
	 */
	HashMap profileData;
	int state;
	// system data structure
	MessageDbHelper db;
	DialogManager dialogHelper;
	String userId;
	String lastId = "0";
	long refreshInterval = 1l;
	long delayTime = 1l;
	ScrollView editPanel;
	LinearLayout noticePanel;
	ListView commentList;

	LinearLayout modifyLayout;
	LinearLayout publishLayout;
	LinearLayout tradeLayout;
	TextView titleText;

	ImageView modifyIcon;
	ImageView publishIcon;

	ImageView tradeIcon;

	Button leftButton;
	Button saveButton;
	Button rightButton;

	// ----------
	// 相册变量
	// ----------
	ImageListAdapter imageAdapter;
	GridView imageGrid;
	// 照片列宽，根据当前屏幕宽度计算
	int columnWidth;
	private String pictureList;
	// 请求类型标记
	int requestType = 10;
	int requestType_ = 0;

	/**
	 * Finishes the page, and when ServiceProxy.enabled is false it first swaps the content to
	 * R.layout.mykkkk. onCreate calls it when the group file gives no map.
	 */
	final void exitPage() {
		if (!ServiceProxy.enabled) {
			setContentView(R.layout.mykkkk);
		}
		finish();

	}

	/**
	 * This one listener instance is attached to thirteen views in onCreate: six layouts and
	 * buttons, six arrows and the avatar. That happens only when the profile map loads.
	 */
	private View.OnClickListener clickListener = new ManageClickListener(this);

	/**
	 * Rebuilds the adapter's two parallel lists from comma-separated entries shaped "first|path",
	 * keeping only entries whose local copy already exists, then resizes the grid. The argument
	 * must not be null. Strings of three characters or fewer, such as the default "0", skip
	 * parsing and leave an empty grid with one column.
	 */
	private void loadPictures(String pictureList) {
		imageAdapter.paths.clear();
		imageAdapter.extraItems.clear();
		String imageContent = pictureList;
		if (imageContent.length() > 3) {
			String[] imageArray = null;
			if (imageContent.length() > 0) {
				imageArray = imageContent.split(",");
			}
			if (imageArray != null) {
				int count = imageArray.length;
				for (int i = 0; i < count; i++) {
					// split takes a regex, so the pipe is escaped. For example, "x|a/b.jpg" gives
					// "x" and "a/b.jpg", and entries without a pipe are skipped.
					String[] imageParts = imageArray[i].split("\\|");
					if (imageParts.length > 1) {
						String remotePath = imageParts[1];
						// The local copy name is imageDir followed by the remote path with
						// every '/' turned into '_', e.g. "a/b.jpg" becomes "a_b.jpg" after the
						// prefix.
						File fout = new File(ServiceProxy.imageDir
								+ remotePath.replaceAll("/", "_"));
						if (fout.exists()) {
							// paths and extraItems are always added together, so the same index
							// refers to one entry in both.
							imageAdapter.paths.add(remotePath);
							imageAdapter.extraItems.add(imageParts[0]);
						} else {
							// A missing local copy is not shown yet; instead a record asking for
							// that remote path is submitted with requestCode1002.
							ServiceProxy.submitRecord("0",
									AppConstants.requestCode1002,
									"cu",
									remotePath);
						}
					}
				}
			}

		}

		// set the flag
		imageAdapter.showAddButton = true;

		// 根据最新的照片数量重新设置宽度
		imageGrid.setNumColumns(imageAdapter.paths.size() + 1);
		// The column count is one more than the number of paths, and each column is columnWidth
		// plus 14 pixels.
		imageGrid
				.setColumnWidth(columnWidth + 14);
		// The grid gets a fixed width so it can extend sideways. For example, columnWidth 122 and
		// two pictures give 3 columns of 136, a width of 408.
		int gridWidth = (imageAdapter.paths.size() + 1)
				* (columnWidth + 14);
		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
				gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageGrid.setLayoutParams(Params);
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示头像
	 */
	final void showAvatar(String fileName) {
		// If Utils.loadBitmap returns null, the avatar and mask stay as they were. Otherwise the
		// bitmap becomes the view background and the mask overlay is made visible.
		Bitmap bitmap = Utils.loadBitmap(fileName,
				AppConstants.thumbSize);
		if (bitmap != null) {
			avatarView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			avatarMask.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Acts only when resultCode equals AppConstants.kindEleven and requestCode equals
	 * AppConstants.kindFour. The two branches build the same upload request and differ only in the
	 * tenth buildRequest argument: "13" when requestType is 10 (its starting value) and "14" for
	 * any other value.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == AppConstants.kindEleven) {
			if (requestCode == AppConstants.kindFour) {
				if (requestType == 10) {
					// Get tag from the system
					String tag = Utils.newRequestId();
					// prepare request data
					ArrayList upldList = new ArrayList();
					// The upload name is "YD", the user id, a twelve-digit yyMMddHHmmss stamp and
					// ".jpg", so the name changes once per second.
					String yymmdd = Utils.formatNow("yyMMddHHmmss");
					upldList.add("YD" + userId + yymmdd + ".jpg");
					// The same tag is embedded in meta and passed as the first argument to
					// authorizeExtended.
					String meta = Utils.buildRequest("2",
							"0", userId, "0",
							"0", ServiceProxy.statusFlag,
							"0", tag, "1",
							"13", upldList,
							ServiceProxy.levelCode, null);
					// Without a bound remote service nothing is sent. The loading bar is shown
					// only when authorizeExtended returns without a RemoteException.
					if (ServiceProxy.remoteService != null) {
						try {
							ServiceProxy.remoteService
									.authorizeExtended(tag,
											AppConstants.requestCode1015,
											AppConstants.actionMyWglyd,
											meta, ServiceProxy.modeFlag);
							dialogHelper.showLoadingBar();
						} catch (RemoteException e) {
						}
					} // upload image to the server
				} else {
					// Get tag from the system
					String tag = Utils.newRequestId();
					// 上传的文件名格式：YD+userId+格式化的日期+.jpg
					ArrayList upldList = new ArrayList();
					String yymmdd = Utils.formatNow("yyMMddHHmmss");
					upldList.add("YD" + userId + yymmdd + ".jpg");
					// Same request as the branch above except for the "14" argument.
					String meta = Utils.buildRequest("2",
							"0", userId, "0",
							"0", ServiceProxy.statusFlag,
							"0", tag, "1",
							"14", upldList,
							ServiceProxy.levelCode, null);
					if (ServiceProxy.remoteService != null) {
						try {
							ServiceProxy.remoteService
									.authorizeExtended(tag,
											AppConstants.requestCode1015,
											AppConstants.actionMyWglyd,
											meta, ServiceProxy.modeFlag);
							dialogHelper.showLoadingBar();
						} catch (RemoteException e) {
						}
					} // upload image to the server
				}
			} // 如果请求图片上传
		} // 如果返回数据
		// Every result reaches the superclass, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When the profile map is null, the page finishes, but the receiver registration and top-row
	 * sizing at the end still run. That keeps registerReceiver unconditional, so onDestroy has a
	 * receiver to unregister.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newyd);
		// state is set to 1 here and is not changed anywhere else in this class.
		state = 1;
		// Get current record data
		profileData = Utils
				.readFile(AppConstants.currentGroupFile);
		if (profileData == null)
			this.exitPage();
		else {
			// Get accesserice instance
			db = MessageDbHelper.getInstance(this);
			int width = ServiceProxy.screenWidth;
			int height = ServiceProxy.screenHeight;
			// The dialog manager gets the screen width, this activity's handler and the database.
			// handler is a field initializer, so it already exists here.
			dialogHelper = DialogManager.create(width, handler, this, db);
			// find the controllers
			userId = db.getSetting(AppConstants.loginKey);
			editPanel = (ScrollView) findViewById(R.id.nyd_xiugai);
			noticePanel = (LinearLayout) findViewById(R.id.fbtz);
			commentList = (ListView) findViewById(R.id.jy_list);
			// show the edit panel
			editPanel.setVisibility(View.VISIBLE);
			// Only the edit panel starts visible; the notice panel and the comment list are
			// hidden.
			noticePanel.setVisibility(View.GONE);
			commentList.setVisibility(View.GONE);
			// 修改资料、发表留言、只看互动布局
			modifyLayout = (LinearLayout) this.findViewById(R.id.glyd_xgzl);
			publishLayout = (LinearLayout) this.findViewById(R.id.glyd_fbly);
			tradeLayout = (LinearLayout) this.findViewById(R.id.glyd_jy);
			contentEdit= (EditText) this.findViewById(R.id.xg_edit);
			// 修改资料、发表留言、只看互动显示框
			modifyIcon = (ImageView) this.findViewById(R.id.im_xgzl);
			publishIcon = (ImageView) this.findViewById(R.id.im_fbly);
			tradeIcon = (ImageView) this.findViewById(R.id.im_jy);

			titleText = (TextView) this.findViewById(R.id.shop_txt2);
			titleText.setText("修改资料");

			leftButton = (Button) this.findViewById(R.id.mycd1);
			saveButton= (Button) this.findViewById(R.id.xg_xiugai);
			rightButton = (Button) this.findViewById(R.id.mycd2);
			// set the listeners
			modifyLayout.setOnClickListener(clickListener);
			publishLayout.setOnClickListener(clickListener);
			tradeLayout.setOnClickListener(clickListener);
			leftButton.setOnClickListener(clickListener);
			saveButton.setOnClickListener(clickListener);
			rightButton.setOnClickListener(clickListener);

			nameText = (TextView) this.findViewById(R.id.modify_mc);
			addressText = (TextView) this.findViewById(R.id.modify_dz);
			phoneText = (TextView) this.findViewById(R.id.modify_dh);
			locationText = (TextView) this.findViewById(R.id.modify_jwd);
			hobbyText = (TextView) this.findViewById(R.id.modify_hd);
			validityText = (TextView) this.findViewById(R.id.modify_yxq);
			nameArrow = (ImageView) this.findViewById(R.id.modify_mc_jt);
			addressArrow = (ImageView) this.findViewById(R.id.modify_dz_jt);
			phoneArrow = (ImageView) this.findViewById(R.id.modify_dh_jt);
			locationArrow = (ImageView) this.findViewById(R.id.modify_jwd_jt);
			hobbyArrow = (ImageView) this.findViewById(R.id.modify_hd_jt);
			validityArrow = (ImageView) this.findViewById(R.id.modify_yxq_jt);
			avatarView = (ImageView) this.findViewById(R.id.page_mytx);
			avatarMask = (ImageView) this.findViewById(R.id.page_mytx_zz);

			nameArrow.setOnClickListener(clickListener);
			addressArrow.setOnClickListener(clickListener);
			phoneArrow.setOnClickListener(clickListener);
			locationArrow.setOnClickListener(clickListener);
			hobbyArrow.setOnClickListener(clickListener);
			validityArrow.setOnClickListener(clickListener);
			avatarView.setOnClickListener(clickListener);

			// Each field shows its map value, or a single space when the key is absent. p2, p5,
			// p7, p10 and p11 feed the name, address, phone, hobby and validity texts.
			if (profileData.containsKey("p2"))
				nameText.setText((CharSequence) profileData.get("p2"));
			else
				nameText.setText(" ");
			if (profileData.containsKey("p5"))
				addressText.setText((CharSequence) profileData.get("p5"));
			else
				addressText.setText(" ");
			if (profileData.containsKey("p7"))
				phoneText.setText((CharSequence) profileData.get("p7"));
			else
				phoneText.setText(" ");
			if (profileData.containsKey("p10"))
				hobbyText.setText((CharSequence) profileData.get("p10"));
			else
				hobbyText.setText(" ");
			if (profileData.containsKey("p11"))
				validityText.setText((CharSequence) profileData.get("p11"));
			else
				validityText.setText(" ");
			// Location needs both p3 and p4, joined with "---". For example, "30.5" and "114.3"
			// give "30.5---114.3".
			if (profileData.containsKey("p3")&&profileData.containsKey("p4"))
				locationText.setText((String) profileData.get("p3")+"---" + (String) profileData.get("p4"));
			else
				locationText.setText(" ");
			// show avatar
			if (profileData.containsKey("p1")) {
				// The avatar file name follows the same imageDir plus underscored path rule as
				// the pictures.
				String avatarFile = ServiceProxy.imageDir
						+ ((String) profileData.get("p1")).replaceAll("/",
								"_");
				showAvatar(avatarFile);
			}

			// 初始化相册
			columnWidth = (ServiceProxy.screenWidth
					+ 10)
					/ 4;
			// columnWidth above is (screenWidth + 10) / 4 in integer math, e.g. 480 gives 122. The
			// adapter and grid must exist before loadPictures runs.
			imageAdapter = new ImageListAdapter(this, handler, columnWidth,
					"SEL");
			imageGrid = (GridView) this.findViewById(R.id.pub_gall);
			imageGrid.setAdapter(imageAdapter);
			// pictureList is never null when it reaches loadPictures. It starts as "0", takes p8
			// when present, and a value under three characters falls back to the p1 value when
			// that key exists.
			pictureList = "0";
			if (profileData.containsKey("p8")) {
				pictureList = (String) profileData.get("p8");
				if (pictureList == null) {
					pictureList = "0";
				}
				if (pictureList.length() < 3) {
					// 加载默认的用户头像
					if (profileData.containsKey("p1")) {
						pictureList = (String) profileData.get("p1");
					}
					if (pictureList == null) {
						pictureList = "0";
					}

				}
			}
			// With "0", loadPictures parses nothing and lays out a grid that has only the extra
			// column.
			loadPictures(pictureList);


		}
		// Register the broadcast receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionMyWglyd);
		// Registered on both branches of onCreate and paired with unregisterReceiver in onDestroy.
		registerReceiver(refreshReceiver, filter);
		// adjust the height of the top row
		LinearLayout firstBuilding = (LinearLayout) findViewById(R.id.firstb);
		LinearLayout.LayoutParams ptfirstItem = (LinearLayout.LayoutParams) firstBuilding
				.getLayoutParams();
		// The top row height scales with screen width at 88 per 480 in integer math, so 720 gives
		// 132.
		ptfirstItem.height = ServiceProxy.screenWidth * 88 / 480;
		firstBuilding.setLayoutParams(ptfirstItem);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Each return to the page submits actionMyWglyd through ServiceProxy, the same action
		// refreshReceiver is registered for.
		super.onResume();
		// Submit a refresh request
		ServiceProxy.submit(AppConstants.actionMyWglyd);
	}

	/** 响应广播 **/
	private BroadcastReceiver refreshReceiver = new ManageReceiver(this);

	/**
	 * Field initializers run at construction, before onCreate, so handler, clickListener and
	 * refreshReceiver are ready when onCreate uses them.
	 */
	public Handler handler = new ManageHandler(this);

}
