/*
 * Shows a profile page for either the signed-in user or another user, built from a cached user
 * record read from a file and from the signed-in user's data held in ServiceProxy. onCreate binds
 * the views, sizes them from the screen width, and fills in the text, distance, feelings and photo
 * grid through showUserInfo, which calls showFeelings, showPhotos and resizePhotoGrid. It also
 * fills a post list from the local database. Whether myUserId equals viewUserId decides between
 * edit controls and the controls for another user. Requests go out through ServiceProxy with a
 * fresh requestKey, and a receiver registered for actionPage is unregistered in onDestroy only
 * when userLoaded is true.
 */
package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity whose tab state, pending flags and request key are read and changed by the static
 * helpers, the click listener, the handler and the broadcast receiver built from this instance.
 */
public class sjw_page extends Activity {
	TextView loveText;
	TextView hobbyLabel;
	TextView jobLabel;
	TextView loveEdit;
	TextView sexEdit;
	TextView ageEdit;
	TextView imgEdit;
	TextView signEdit;
	TextView myFeelText;
	private TextView ageSexText;
	private TextView infoLine;
	private TextView xyLabel;
	private TextView ahLabel;
	private TextView signatureText;
	TextView hyText;
	TextView gzText;
	private TextView fsLabel;
	private TextView photoCountText;
	private TextView feelNumText1;
	private TextView feelNumText;
	private TextView sheFeelText;
	LinearLayout xcTab;
	private LinearLayout shePanel;
	LinearLayout msgTab;
	private LinearLayout pubPanel;
	LinearLayout wbTab;
	private LinearLayout mePanel;
	LinearLayout firstBar;
	ScrollView scrollView;
	ListView wbList;
	/**
	 * Holds two parallel lists, paths and extraItems, which showPhotos always clears and fills
	 * together so that the same index refers to the same photo.
	 */
	ImageListAdapter photoAdapter;
	Button actionButton;
	Button actionButton1;
	/**
	 * Only parameter of the request sent by sendSelectedPhotoRequest, so it must be set before
	 * that call.
	 */
	String uploadFileName;
	PostListAdapter wbAdapter;
	/**
	 * Id of the most recent outgoing request; each send overwrites it.
	 */
	String requestKey;
	ImageView xcIcon;
	ImageView msgIcon;
	ImageView wbIcon;
	ImageView avatarView;
	ImageView editXyIcon;
	ImageView editAhIcon;
	private GridView photoGrid;
	private TextView experienceText;
	/**
	 * Chooses which request onActivityResult sends: 1 sends the "XP" photo request, and any other
	 * value sends the "ICON" request.
	 */
	int photoTarget;
	/**
	 * 1 while the scrolling profile is shown and 3 while the post list is shown;
	 * handleActionButton branches on this value.
	 */
	int tabState;
	private int listItemHeight;
	HashMap<String, String> userInfo;
	/**
	 * Set through markNeedsReload so that the next onResume reads the user file again and redraws
	 * the profile.
	 */
	boolean needsReload;
	app.pub.MessageDbHelper userDb;
	Context context;
	/**
	 * Set just before the post screen is started, so that onResume reloads the post list once and
	 * then clears the flag.
	 */
	boolean sendWbPending;
	/**
	 * False when the user file or either p1 id is missing; onResume and onDestroy check it before
	 * using the receiver and the reload logic.
	 */
	private boolean userLoaded;
	int picLimit;
	/**
	 * The "iswb" extra from the launching intent; 11 opens the profile tab and any other value
	 * opens the post list tab.
	 */
	int wbType;
	/**
	 * Starts at 0.0. For nine-digit ids it is only written when it is already nonzero.
	 */
	private double cachedDistance = 0.0;
	String statusCode = "0";
	String myUserId;
	String viewUserId;
	/**
	 * Side of one photo cell in pixels; both the grid column width and resizePhotoGrid add 14 to
	 * it.
	 */
	private int gridItemSize;
	app.pub.DialogManager dialogHelper;
	/**
	 * True from onCreate until the first closePage call, so finish runs only once however many
	 * times back is pressed.
	 */
	private boolean exitPending;
	/**
	 * First visible post index, saved in onPause and restored with setSelection in onResume.
	 */
	private int savedScrollPos;
	
	int currentPage;
	long clickTime = 1L;
	long lastClickTime = 1L;
	
	private View.OnClickListener clickListener = new ProfilePageClickListener(
			this);
	public Handler handler = new ProfilePageHandler(this);
	int selectedTab;
	private BroadcastReceiver refreshReceiver = new ResponseReceiver(this);

	/**
	 * Sends uploadFileName as the only parameter under a new request key and leaves the loading
	 * bar showing; hiding it is left to the code that handles the reply.
	 */
	static void sendSelectedPhotoRequest(sjw_page page) {
		page.requestKey = app.pub.Utils.newRequestId();
		ArrayList<String> params = new ArrayList<String>();
		params.add(page.uploadFileName);
		String record = app.pub.Utils.buildRequest("1", "0",
				page.myUserId, "0", "0", page.myUserId, "0",
				page.requestKey, "1", "11", params,
				app.pub.ServiceProxy.levelCode, null);

		app.pub.ServiceProxy.submitRecord(page.requestKey,
				app.pub.AppConstants.photoRequestCode,
				app.pub.AppConstants.actionPage, record);
		page.dialogHelper.showLoadingBar();
	}

	static void hideEditPanel(sjw_page page) {
		page.setEditPanelVisible(false);
	}

	/**
	 * A second call does nothing because exitPending is cleared first. When ServiceProxy.enabled
	 * is false the layout is swapped before finish.
	 */
	final void closePage() {
		if (exitPending) {
			exitPending = false;
			if (!app.pub.ServiceProxy.enabled) {
				setContentView(R.layout.mykkkk);
			}

			finish();
		}
	}

	/**
	 * A null record ends the activity. Otherwise every profile view is filled, in an order where
	 * the default avatar is set before showPhotos may replace it.
	 */
	private void showUserInfo(HashMap<String, String> record) {

		if (record != null) {

			// Sex and age fall back to "未知" both when the key is missing and when its value is
			// null.
			String useSex = "未知";
			if (record.containsKey("p4")) {
				useSex = record.get("p4");
			}

			if (useSex == null) {
				useSex = "未知";
			}

			String userAge = "未知";
			if (record.containsKey("p3")) {
				userAge = record.get("p3");
			}

			if (userAge == null) {
				userAge = "未知";
			}

			String latitudeValue = record.get("p23");
			String longitudeValue = record.get("p24");

			experienceText.setText(" ");

			// Distance is only tried when the record has both p23 and p24; otherwise the distance
			// text stays blank.
			if ((latitudeValue != null) && (longitudeValue != null)) {
				// A current coordinate below 2.0 is treated as unset, so the stored settings are
				// read instead. A stored "0" leaves the value as it is, and any exception, such as
				// a null setting or a bad number, is ignored.
				if ((app.pub.ServiceProxy.latitude < 2.0D)
						|| (app.pub.ServiceProxy.longitude < 2.0D)) {
					try {
						String startLat = this.userDb
								.getSetting(app.pub.AppConstants.latitudeKey);
						if (!startLat.equals("0")) {
							app.pub.ServiceProxy.latitude = Double.valueOf(
									startLat).doubleValue();
						}
						String startLng = this.userDb
								.getSetting(app.pub.AppConstants.longitudeKey);
						if (!startLng.equals("0")) {
							app.pub.ServiceProxy.longitude = Double.valueOf(
									startLng).doubleValue();
						}
					} catch (Exception ignored) {
					}
				}

				Double targetLat = Double.valueOf(0.1D);
				Double targetLng = Double.valueOf(0.1D);

				// If either value fails to parse, both become 0.0, and the positivity check below
				// then skips the distance.
				try {
					targetLat = Double.valueOf(latitudeValue);
					targetLng = Double.valueOf(longitudeValue);
				} catch (Exception ignored) {
					targetLat = Double.valueOf(0.0D);
					targetLng = Double.valueOf(0.0D);
				}

				if ((targetLat.doubleValue() > 0.0D)
						&& (targetLng.doubleValue() > 0.0D)
						&& (app.pub.ServiceProxy.latitude > 0.0D)
						&& (app.pub.ServiceProxy.longitude > 0.0D)) {
					try {
						double startLat = app.pub.Utils.getDistance(
								app.pub.ServiceProxy.latitude,
								app.pub.ServiceProxy.longitude,
								targetLat.doubleValue(),
								targetLng.doubleValue());
						// The result must lie strictly between 0 and 1e9. It is divided by 1000
						// before roundKm and shown with a "km" suffix, so 2500 becomes
						// roundKm(2.5).
						if ((startLat > 0.0D) && (startLat < 1.0E9D)) {
							double range = app.pub.Utils.roundKm(startLat / 1000.0D);
							// Nine-digit ids get a random offset once a distance is cached
							if (this.viewUserId.length() == 9) {
								if (this.cachedDistance != 0.0D) {
									float off = app.pub.Utils.randomOffset();
									range += off;
									// If the offset makes range negative, subtracting off twice
									// gives the original value minus off. For example 0.3 with off
									// -0.5 gives -0.2, and then -0.2 + 0.5 + 0.5 = 0.8.
									if (range < 0.0D) {
										range = range - off - off;
									}
									this.cachedDistance = app.pub.Utils
											.roundKm(range);
								}
							} else {
								this.cachedDistance = range;
							}

							this.experienceText
									.setText(String.valueOf("" + range) + "km");
						}
					} catch (Exception ignored) {
					}
				}
			}

			showFeelings(record);

			this.ageSexText.setText(useSex + "　" + userAge);

			// Any sex value that starts with "女" picks the xbbd_defnv bitmap and the ytjx1
			// background; every other value, including "未知", picks xbbd_def and ytjx3.
			if (useSex.startsWith("女")) {
				Bitmap bitmap = app.pub.Utils.getDefaultBitmap("xbbd_defnv",
						context);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(
						getResources(), bitmap);
				this.avatarView.setBackgroundDrawable(bitmapDrawable);
				this.ageSexText.setBackgroundResource(R.drawable.ytjx1);
			} else {
				Bitmap bitmap = app.pub.Utils.getDefaultBitmap("xbbd_def",
						context);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(
						getResources(), bitmap);
				this.avatarView.setBackgroundDrawable(bitmapDrawable);
				this.ageSexText.setBackgroundResource(R.drawable.ytjx3);
			}

			this.infoLine.setText(this.viewUserId);

			if (record.containsKey("p21")) {
				this.xyLabel.setText(record.get("p21"));
			} else {
				this.xyLabel.setText(" ");
			}

			if (record.containsKey("p6")) {
				this.ahLabel.setText(record.get("p6"));
			} else {
				this.ahLabel.setText(" ");
			}

			if (record.containsKey("p5")) {
				String signature = record.get("p5");
				// A signature of "0" is treated as no signature and shows a blank.
				if (!signature.equals("0")) {
					this.signatureText.setText("个性签名：" + signature);
				} else
					this.signatureText.setText(" ");
			} else {
				this.signatureText.setText(" ");
			}

			// The photo panel stays hidden (set in onCreate) until a record has been shown.
			this.pubPanel.setVisibility(0);

			showPhotos(record);

			if (record.containsKey("p2")) {
				this.loveText.setText(record.get("p2"));
			} else {
				this.loveText.setText(" ");
			}

		} else {
			finish();
		}
	}

	/**
	 * Switches all seven edit controls together. GONE also removes the space they take in the
	 * layout.
	 */
	private void setEditPanelVisible(boolean flg) {

		if (flg) {
			this.loveEdit.setVisibility(View.VISIBLE);
			this.sexEdit.setVisibility(View.VISIBLE);
			this.editXyIcon.setVisibility(View.VISIBLE);
			this.editAhIcon.setVisibility(View.VISIBLE);
			this.signEdit.setVisibility(View.VISIBLE);
			this.imgEdit.setVisibility(View.VISIBLE);
			this.ageEdit.setVisibility(View.VISIBLE);
		} else {
			this.loveEdit.setVisibility(View.GONE);
			this.sexEdit.setVisibility(View.GONE);
			this.editXyIcon.setVisibility(View.GONE);
			this.editAhIcon.setVisibility(View.GONE);
			this.signEdit.setVisibility(View.GONE);
			this.imgEdit.setVisibility(View.GONE);
			this.ageEdit.setVisibility(View.GONE);
		}
	}

	/**
	 * On one's own page flag adds one cell to the count, matching showAddButton set in onCreate.
	 */
	final void resizePhotoGrid() {
		int flag = 0;
		if (this.myUserId.equals(this.viewUserId)) {
			flag = 1;
		}

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.photoGrid
				.getLayoutParams();

		// The row count is the ceiling of (photos + flag) / 3. For example, 4 photos on one's own
		// page make 5 cells, so 1 + 1 = 2 rows; at a width of 480 that is 2 * (150 + 14) = 328
		// pixels.
		int size = ( this.photoAdapter.paths.size() + flag) / 3;

		if ((flag + this.photoAdapter.paths.size()) % 3 != 0) {
			size += 1;
		}

		// The grid gets a fixed height for every row, so its height must be recomputed whenever
		// paths changes.
		layoutParams.height = size * (this.gridItemSize + 14);

		this.photoGrid.setLayoutParams(layoutParams);
	}

	/**
	 * Reads p30 for the other user's feeling, p31 for one's own, and p32 for the count. A missing
	 * key, a null value or "未知" becomes "未评价", and "1" and "2" are mapped to text.
	 */
	final void showFeelings(HashMap<String, String> map) {
		String sheFeelText = "未评价";
		if (map.containsKey("p30")) {
			sheFeelText = map.get("p30");
		}

		String myFeel = "未评价";
		if (map.containsKey("p31")) {
			myFeel = map.get("p31");
		}

		String feelNumText = "0";
		if (map.containsKey("p32")) {
			feelNumText = map.get("p32");
		}

		if (sheFeelText == null) {
			sheFeelText = "未评价";
		}

		if (myFeel == null) {
			myFeel = "未评价";
		}

		if (feelNumText == null) {
			feelNumText = "0";
		}

		if (sheFeelText.equals("未知")) {
			sheFeelText = "未评价";
		}

		if (myFeel.equals("未知")) {
			myFeel = "未评价";
		}

		if (myFeel.equals("1")) {
			myFeel = "有好感";
		}

		if (myFeel.equals("2")) {
			myFeel = "没感觉";
		}

		if (sheFeelText.equals("1")) {
			sheFeelText = "有好感";
		}

		if (sheFeelText.equals("2")) {
			sheFeelText = "没感觉";
		}

		this.myFeelText.setText(myFeel);
		this.sheFeelText.setText(sheFeelText);
		this.feelNumText.setText(feelNumText);
		this.feelNumText1.setText(feelNumText);

		// Each of the three known texts picks a background. Any other value keeps the text as
		// received and leaves the background unchanged.
		if (sheFeelText.equals("未评价")) {
			this.sheFeelText.setBackgroundResource(R.drawable.ytjx2);
		}

		if (myFeel.equals("未评价")) {
			this.myFeelText.setBackgroundResource(R.drawable.ytjx2);
		}

		if (sheFeelText.equals("有好感")) {
			this.sheFeelText.setBackgroundResource(R.drawable.ytjx1);
		}

		if (myFeel.equals("有好感")) {
			this.myFeelText.setBackgroundResource(R.drawable.ytjx1);
		}

		if (sheFeelText.equals("没感觉")) {
			this.sheFeelText.setBackgroundResource(R.drawable.ytjx3);
		}

		if (myFeel.equals("没感觉")) {
			this.myFeelText.setBackgroundResource(R.drawable.ytjx3);
		}
	}

	/**
	 * Rebuilds both adapter lists from scratch, so calling it again never duplicates photos.
	 */
	final void showPhotos(HashMap<String, String> map) {
		this.photoAdapter.paths.clear();
		this.photoAdapter.extraItems.clear();

		this.photoCountText.setText("照片共0张");

		String avatarPath = "";
		// p33 must split on "|" into exactly three parts. The middle part names the image file,
		// and if it cannot be loaded the avatar background set earlier is kept.
		if (map.containsKey("p33")) {
			avatarPath = map.get("p33");
			if (avatarPath != null) {
				String[] avatarParts = avatarPath.split("\\|");
				if (avatarParts.length == 3) {
					String imageName = avatarParts[1];
					Bitmap avatarBitmap = app.pub.Utils.loadBitmap(
							app.pub.ServiceProxy.imageDir + imageName.replaceAll("/", "_"), app.pub.AppConstants.widthHigh);
					if (avatarBitmap != null) {
						BitmapDrawable bitmapDrawable = new BitmapDrawable(
								getResources(), avatarBitmap);
						this.avatarView.setBackgroundDrawable(bitmapDrawable);
					}
				}
			}
		}

		if (map.containsKey("p26")) {
			String photosString = map.get("p26");
			// An empty p26 gives no items, and the count still reads 0.
			String[] arrayOfItems = null;
			if (photosString.length() > 0) {
				arrayOfItems = photosString.split(",");
			}
			int downlaods = 0;
			if (arrayOfItems != null) {
				int photoCount = arrayOfItems.length;
				for (int i = 0; i < photoCount; ++i) {

					String[] itemParts = arrayOfItems[i].split("\\|");
					// Each comma-separated item needs at least two "|" parts; shorter items are
					// skipped and not counted.
					if (itemParts.length > 1) {
						String photoName = itemParts[1];
						// The count includes photos whose file is missing, so the shown total can
						// exceed the number of grid cells.
						downlaods++;
						
						// The local file name is imageDir plus the photo name, with every "/"
						// replaced by "_".
						File bitmapPoto = new File (app.pub.ServiceProxy.imageDir + photoName.replaceAll("/", "_"));
						
						if (bitmapPoto.exists()) {
							
							this.photoAdapter.paths.add(photoName);
							
							this.photoAdapter.extraItems.add(itemParts[0]);
							
						} else {
							// A missing file is not added to the grid. Its name is submitted with
							// requestCode1002, and the grid only shows it after a later showPhotos
							// call.
							app.pub.ServiceProxy.submitRecord(
									"0", app.pub.AppConstants.requestCode1002, "cu", photoName);
						}
					}

				}
			}

			avatarPath = String.valueOf(downlaods);
			this.photoCountText.setText("照片共" + avatarPath + "张");
		}

		// Runs after the lists are filled, because the grid height depends on their size.
		resizePhotoGrid();
		this.photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Switches to the profile tab: the scroll view is shown (0), the post list is hidden (8), and
	 * tabState becomes 1. The edit panel is hidden so that it matches the reset "编辑" label.
	 */
	static void showMessageTab(sjw_page page) {
		page.msgTab.setBackgroundResource(R.drawable.dhbj_sel);
		page.xcTab.setBackgroundResource(R.drawable.dhbj_jb);
		page.wbTab.setBackgroundResource(R.drawable.dhbj_jb);
		page.msgIcon.setImageResource(R.drawable.dh_xmsg2);
		page.xcIcon.setImageResource(R.drawable.dh_xc1);
		page.wbIcon.setImageResource(R.drawable.dh_wb1);
		page.scrollView.setVisibility(0);
		page.wbList.setVisibility(8);
		page.tabState = 1;

		if (page.myUserId.equals(page.viewUserId)) {
			page.actionButton.setText("编辑");
		} else {
			page.actionButton.setText("操作");
		}

		page.setEditPanelVisible(false);
	}

	static void startPageThread(sjw_page page, int kind) {
		new DelayThread(page, kind).start();
	}

	/**
	 * On the profile tab the button toggles between "编辑" and "完成" together with the edit panel. On
	 * the post tab it checks the signed-in user's own p33, not the viewed profile's.
	 */
	static void handleActionButton(sjw_page page) {
		if (page.tabState == 1) {
			if (page.actionButton.getText().toString().equals("编辑")) {
				page.actionButton.setText("完成");
				page.setEditPanelVisible(true);
			} else {
				page.actionButton.setText("编辑");
				page.setEditPanelVisible(false);
			}
		} else {
			String avatarValue = (String) app.pub.ServiceProxy.paramMap.get("p33");
			String avatarName;
			if (avatarValue != null) {
				String[] avatarParts = avatarValue.split("\\|");
				// Only a three-part p33 counts; its first part must end with "jpg" to pass the
				// check below.
				avatarName = avatarParts.length == 3 ? avatarParts[0] : "0";
			} else {
				avatarName = "0";
			}

			// Posting requires an avatar image
			if (avatarName.endsWith("jpg")) {
				// Set before starting the post screen so that onResume reloads the list once it
				// returns.
				page.sendWbPending = true;
				Intent intent = new Intent();
				intent.setClass(page, sjw_sendwb.class);
				page.startActivity(intent);
			} else {
				page.dialogHelper.showListDialog(
						app.pub.AppConstants.avatarDialogCode, "系统提示",
						"请设置您的头像后再发送微博",
						new String[] { "设置头像", "返回" });
			}
		}
	}

	static void markNeedsReload(sjw_page page) {
		page.needsReload = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the pair of result code kindEleven and request code kindFour triggers an upload
		// request. super is called in every case.
		if ((resultCode == app.pub.AppConstants.kindEleven)
				&& (requestCode == app.pub.AppConstants.kindFour)) {

			if (photoTarget == 1) {

				this.requestKey = app.pub.Utils.newRequestId();
				ArrayList<String> params = new ArrayList<String>();
				params.add(this.myUserId);

				// The file name is "XP", the user id, a 12-digit timestamp from yyMMddHHmmss, and
				// ".jpg", so two requests within the same second get the same name.
				params.add("XP" + this.myUserId
						+ app.pub.Utils.formatNow("yyMMddHHmmss")
						+ ".jpg");
				String record = app.pub.Utils.buildRequest("1", "0",
						this.myUserId, "0", "0", this.myUserId, "0",
						this.requestKey, "1", "5", params,
						app.pub.ServiceProxy.levelCode, null);

				app.pub.ServiceProxy.sendRecordExt(this.requestKey,
						app.pub.AppConstants.requestCode1015,
						app.pub.AppConstants.actionPage, record,
						app.pub.ServiceProxy.modeFlag);
				this.dialogHelper.showLoadingBar();
			} else {
				this.requestKey = app.pub.Utils.newRequestId();
				ArrayList<String> params = new ArrayList<String>();
				params.add("ICON" + this.myUserId
						+ app.pub.Utils.formatNow("yyMMddHHmmss") + ".jpg");
				String record = app.pub.Utils.buildRequest("1", "0",
						this.myUserId, "0", "0", this.myUserId, "0",
						this.requestKey, "1", "13", params,
						app.pub.ServiceProxy.levelCode, null);

				app.pub.ServiceProxy.sendRecordExt(this.requestKey,
						app.pub.AppConstants.requestCode1065,
						app.pub.AppConstants.actionPage, record,
						app.pub.ServiceProxy.modeFlag);
				this.dialogHelper.showLoadingBar();
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newpage);

		this.savedScrollPos = 0;
		this.exitPending = true;
		this.sendWbPending = false;

		// A shared stage value in ServiceProxy, set to 1 each time this page is created.
		app.pub.ServiceProxy.stage = 1;

		this.selectedTab = 0;

		// myUserId comes from the signed-in user's paramMap, and viewUserId comes from the cached
		// user file. A missing source or p1 key in either clears userLoaded.
		this.userInfo = app.pub.Utils.readFile(app.pub.AppConstants.currentUserFile);
		this.userLoaded = true;

		if (this.userInfo != null) {

			if (app.pub.ServiceProxy.paramMap != null) {
				if (app.pub.ServiceProxy.paramMap.containsKey("p1")) {
					this.myUserId = (String) app.pub.ServiceProxy.paramMap.get("p1");
				} else
					this.userLoaded = false;
			} else {
				this.userLoaded = false;
			}

			if (this.userInfo.containsKey("p1")) {
				this.viewUserId = this.userInfo.get("p1");
			} else
				this.userLoaded = false;
		} else {

			this.userLoaded = false;
		}

		this.context = this;
		this.userDb = app.pub.MessageDbHelper.getInstance(this.context);

		// Created before the userLoaded check so that the toast below can be shown.
		this.dialogHelper = app.pub.DialogManager.create(
				app.pub.ServiceProxy.screenWidth,
				this.handler, this.context , this.userDb);

		if (!this.userLoaded) {
			this.dialogHelper.showToast("用户资料下载中,请稍后再试");

			// finish does not return from onCreate, so the second check below is what stops the
			// setup.
			finish();
		}

		if (this.userLoaded) {

			// Defaults to 11 when the extra is absent, which keeps the profile tab.
			int tabType = getIntent().getIntExtra("iswb", 11);

			this.wbType = tabType;

			this.tabState = 1;
			this.photoTarget = 1;

			this.editXyIcon = ((ImageView) findViewById(R.id.edit_xy));
			this.editAhIcon = ((ImageView) findViewById(R.id.edit_ah));
			this.photoCountText = ((TextView) findViewById(R.id.imgnum));
			this.hobbyLabel = ((TextView) findViewById(R.id.gxbr_qxhy));
			this.jobLabel = ((TextView) findViewById(R.id.gxbr_qxgz));

			this.editXyIcon.setOnClickListener(this.clickListener);
			this.editAhIcon.setOnClickListener(this.clickListener);
			this.hobbyLabel.setOnClickListener(this.clickListener);
			this.jobLabel.setOnClickListener(this.clickListener);

			this.scrollView = ((ScrollView) findViewById(R.id.myscroll));

			LinearLayout pageSection = (LinearLayout) findViewById(R.id.page_sec);

			LinearLayout.LayoutParams sectionParams = (LinearLayout.LayoutParams) pageSection
					.getLayoutParams();

			// The section is made square, with both sides set to the screen width.
			sectionParams.width = app.pub.ServiceProxy.screenWidth;
			sectionParams.height = app.pub.ServiceProxy.screenWidth;
			pageSection.setLayoutParams(sectionParams);
			this.scrollView.setVisibility(0);

			this.msgTab = ((LinearLayout) findViewById(R.id.newpage_msg));
			this.xcTab = ((LinearLayout) findViewById(R.id.newpage_xc));
			this.wbTab = ((LinearLayout) findViewById(R.id.newpage_wb));
			this.msgIcon = ((ImageView) findViewById(R.id.im_msg));
			this.xcIcon = ((ImageView) findViewById(R.id.im_xc));
			this.wbIcon = ((ImageView) findViewById(R.id.im_wb));
			this.loveEdit = ((TextView) findViewById(R.id.usn_bj_love));
			this.sexEdit = ((TextView) findViewById(R.id.usn_bj_sex));
			this.ageEdit = ((TextView) findViewById(R.id.usn_bj_age));
			this.imgEdit = ((TextView) findViewById(R.id.usn_bj_img));
			this.signEdit = ((TextView) findViewById(R.id.usn_bj_sign));
			this.loveEdit.setOnClickListener(this.clickListener);
			this.sexEdit.setOnClickListener(this.clickListener);
			this.ageEdit.setOnClickListener(this.clickListener);
			this.imgEdit.setOnClickListener(this.clickListener);
			this.signEdit.setOnClickListener(this.clickListener);
			this.msgTab.setOnClickListener(this.clickListener);
			this.xcTab.setOnClickListener(this.clickListener);
			this.wbTab.setOnClickListener(this.clickListener);

			setEditPanelVisible(false);

			this.wbList = ((ListView) findViewById(R.id.page_lis_main));
			this.wbList.setVisibility(8);

			
			firstBar = (LinearLayout) findViewById(R.id.firstb);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.firstBar
					.getLayoutParams();
			// Integer arithmetic scaled to a 480 base. A screen width of 480 gives 88, and 720 gives
			// 132.
			params.height = (app.pub.ServiceProxy.screenWidth * 88 / 480);
			this.firstBar.setLayoutParams(params);
			
			// At a width of 480 this is 480 * 270 / 640 = 202.5, truncated to 202.
			this.listItemHeight = (app.pub.ServiceProxy.screenWidth * 270 / 640);
			this.needsReload = false;
			this.currentPage = 0;

			String userId = "0";
			
			String xpPath = null;
			
			String xyText = null;
			
			// The third "|" part of p33 is passed to the post adapter, with "0" used when p33 is
			// missing or has another part count.
			String avatarValue = (String) this.userInfo.get("p33");
			if (avatarValue != null) {
				String[] avaters = avatarValue.split("\\|");
				if (avaters.length == 3) {
					userId = avaters[2];
				} else {
					userId = "0";
				}

			} else {
				userId = "0";
			}

			if (this.userInfo.containsKey("p2")) {
				xpPath = (String) this.userInfo.get("p2");

			}

			if (this.userInfo.containsKey("p21")) {
				xyText = (String) this.userInfo.get("p21");
				
			}
			this.wbAdapter = new PostListAdapter(this.context,
					this.handler, userId, xpPath, xyText, this.listItemHeight);

			this.wbList.setAdapter(this.wbAdapter);

			// A stored "0" keeps the adapter's own pageLimit; any other value replaces it.
			String getWb3Cnt = this.userDb
					.getSetting(app.pub.AppConstants.dipKey + "wb3");
			this.picLimit = 1000;
			if (!getWb3Cnt.equals("0")) {
				this.wbAdapter.pageLimit = Integer.valueOf(getWb3Cnt);
			}

			this.ageSexText = ((TextView) findViewById(R.id.usn_age_sex));
			this.infoLine = ((TextView) findViewById(R.id.page_ddh));
			this.xyLabel = ((TextView) findViewById(R.id.page_xy));
			this.ahLabel = ((TextView) findViewById(R.id.page_ah));
			this.signatureText = ((TextView) findViewById(R.id.usn_qm));
			this.hyText = ((TextView) findViewById(R.id.gxbr_hy));
			this.gzText = ((TextView) findViewById(R.id.gxbr_gz));
			this.fsLabel = ((TextView) findViewById(R.id.gxbr_fs));
			this.pubPanel = ((LinearLayout) findViewById(R.id.pub_xcxs));
			this.actionButton1 = ((Button) findViewById(R.id.mycd1));
			this.actionButton1.setOnClickListener(this.clickListener);
			this.actionButton = ((Button) findViewById(R.id.mycd2));
			this.actionButton.setOnClickListener(this.clickListener);
			this.mePanel = ((LinearLayout) findViewById(R.id.usn_pg_me));
			this.shePanel = ((LinearLayout) findViewById(R.id.usn_pg_she));
			this.experienceText = ((TextView) findViewById(R.id.usn_jl));
			this.myFeelText = ((TextView) findViewById(R.id.usn_myfeel));
			this.sheFeelText = ((TextView) findViewById(R.id.usn_shefeel));
			this.feelNumText = ((TextView) findViewById(R.id.usn_feelnum));
			this.feelNumText1 = ((TextView) findViewById(R.id.usn_feelnum1));

			if (this.viewUserId.equals(this.myUserId)) {
				this.actionButton.setText("编辑");
				this.mePanel.setVisibility(0);
				this.shePanel.setVisibility(8);
				this.experienceText.setVisibility(8);
			} else {
				this.actionButton.setText("操作");
				this.mePanel.setVisibility(8);
				this.shePanel.setVisibility(0);
				this.experienceText.setVisibility(0);
			}

			this.loveText = ((TextView) findViewById(R.id.usn_love));
			this.photoGrid = ((GridView) findViewById(R.id.pub_gall));
			this.avatarView = ((ImageView) findViewById(R.id.usn_img));

			LinearLayout.LayoutParams avatarParams = (LinearLayout.LayoutParams) this.avatarView
					.getLayoutParams();
			// The avatar is a square of the screen width divided by 1.618; at 480 this is
			// truncated from 296.66 to 296.
			avatarParams.width = ((int) (app.pub.ServiceProxy.screenWidth / 1.618D));
			avatarParams.height = ((int) (app.pub.ServiceProxy.screenWidth / 1.618D));
			this.avatarView.setLayoutParams(avatarParams);

			this.pubPanel.setVisibility(8);
			// From the screen width, subtracting 30 and dividing by 3
			// gives one cell, e.g. (480 - 30) / 3 = 150. The column width and row height both add
			// 14 to this, so they must change together.
			this.gridItemSize = ((app.pub.ServiceProxy.screenWidth - 30) / 3);
			this.photoAdapter = new ImageListAdapter(this.context,
					this.handler, this.gridItemSize, "SEL");
			this.photoGrid.setAdapter(this.photoAdapter);

			LinearLayout selfPanel = (LinearLayout) findViewById(R.id.gx_zj);
			LinearLayout otherPanel = (LinearLayout) findViewById(R.id.gx_br);

			if (this.myUserId.equals(this.viewUserId)) {
				selfPanel.setVisibility(0);
				otherPanel.setVisibility(8);
				this.photoAdapter.showAddButton = true;
			} else {
				selfPanel.setVisibility(8);
				otherPanel.setVisibility(0);
				this.photoAdapter.showAddButton = false;
			}

			this.photoGrid.setNumColumns(3);
			this.photoGrid.setColumnWidth(this.gridItemSize + 14);

			// Must run after photoAdapter, gridItemSize and every view are set, because showPhotos
			// and resizePhotoGrid use them.
			showUserInfo(this.userInfo);

			IntentFilter filter = new IntentFilter();
			filter.addAction(app.pub.AppConstants.actionPage);

			// Registered only on this path, which matches the userLoaded check in onDestroy.
			registerReceiver(this.refreshReceiver, filter);

			// countRecord kinds 2, 3 and 1 set the "是"/"否" labels. Visibility 4 (INVISIBLE) hides
			// the link but keeps its space.
			if (this.userDb.countRecord(2, this.myUserId,
					this.viewUserId) > 0) {
				this.gzText.setText("是");
				this.jobLabel.setVisibility(0);
			} else {
				this.gzText.setText("否");
				this.jobLabel.setVisibility(4);
			}

			if (this.userDb.countRecord(3, this.myUserId, this.viewUserId) > 0) {
				this.hyText.setText("是");
				this.hobbyLabel.setVisibility(0);
			} else {
				this.hyText.setText("否");
				this.hobbyLabel.setVisibility(4);
			}

			if (this.userDb.countRecord(1, this.myUserId, this.viewUserId) > 0) {
				this.fsLabel.setText("是");
			} else
				this.fsLabel.setText("否");

			// Posts are first filled from the local database, before the request below is sent.
			this.wbAdapter.items = this.userDb.getWbbList(
					this.viewUserId, this.myUserId);
			this.wbAdapter.notifyDataSetChanged();

			ArrayList<String> params1 = new ArrayList<String>();
			params1.add("1");

			this.requestKey = app.pub.Utils.newRequestId();

			// Request type "19" addressed to viewUserId with the single parameter "1", submitted
			// under requestCode1039.
			String record1 = app.pub.Utils.buildRequest("19", "0", this.myUserId,
					"0", "0", this.viewUserId, "0", this.requestKey, "5", "3",
					params1, app.pub.ServiceProxy.levelCode, null);

			app.pub.ServiceProxy.submitRecord(this.requestKey,
					app.pub.AppConstants.requestCode1039, "0",
					record1);
			// Both branches hide xcTab when viewing another user. Any value other than 11 also
			// opens the post list, with tabState 3.
			if (this.wbType == 11) {
				if (!this.myUserId.equals(this.viewUserId)) {
					this.xcTab.setVisibility(8);
				}
			} else {
				String revId = this.viewUserId;
				if (!this.myUserId.equals(revId)) {
					this.xcTab.setVisibility(8);
				}

				this.msgTab.setBackgroundResource(R.drawable.dhbj_jb);
				this.xcTab.setBackgroundResource(R.drawable.dhbj_jb);
				this.wbTab.setBackgroundResource(R.drawable.dhbj_sel);
				this.msgIcon.setImageResource(R.drawable.dh_xmsg1);
				this.xcIcon.setImageResource(R.drawable.dh_xc1);
				this.wbIcon.setImageResource(R.drawable.dh_wb2);
				this.scrollView.setVisibility(8);
				this.wbList.setVisibility(0);
				this.tabState = 3;

				if (this.myUserId.equals(revId)) {
					this.actionButton.setText("发布");

				} else {
					this.actionButton.setText("操作");
				}

				this.firstBar.setVisibility(8);
				
				TextView titleText = (TextView) findViewById(R.id.top_txt);

				// Uses loveText, which showUserInfo has already filled from p2, so this must stay
				// after that call.
				titleText.setText(this.loveText.getText().toString()
						+ "的微博");
			}

			this.myFeelText.setOnClickListener(this.clickListener);
			this.avatarView.setOnClickListener(this.clickListener);
		}
	}

	@Override
	public void onDestroy() {
		if (this.userLoaded) {
			unregisterReceiver(this.refreshReceiver);
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

		boolean flg;

		// Back is always consumed, even after closePage has already run once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closePage();
			flg = true;
		} else {
			flg = super.onKeyDown(keyCode, keyEvent);
		}

		return flg;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs even when userLoaded is false, so wbList and wbAdapter must exist by then.
		this.savedScrollPos = this.wbList.getFirstVisiblePosition();

		this.wbAdapter.paused = true;

		this.wbAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.userLoaded) {
			
			// Submitted on every resume of a loaded page, before any pending reloads.
			app.pub.ServiceProxy.submit(app.pub.AppConstants.actionPage);
			
			if (this.needsReload) {
				// A missing user file on reload ends the activity instead of showing stale data.
				this.userInfo = app.pub.Utils.readFile(app.pub.AppConstants.currentUserFile);
				if (this.userInfo != null) {
					showUserInfo(this.userInfo);
					this.needsReload = false;
				} else {
					finish();
				}
			}

			if (this.sendWbPending) {
				this.sendWbPending = false;
				this.wbAdapter.items = this.userDb.getWbbList(
						this.viewUserId, this.myUserId);
				this.wbAdapter.notifyDataSetChanged();
			}
		}
		// Clears the paused flag set in onPause and redraws before the saved position is restored.
		this.wbAdapter.paused = false;
		this.wbAdapter.notifyDataSetChanged();

		this.wbList.setSelection(this.savedScrollPos);
	}

}
