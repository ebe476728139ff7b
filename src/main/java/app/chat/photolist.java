package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Shows one full-size photo at a time from the list passed in the intent; horizontal flings move
 * between entries.
 */
public class photolist extends Activity implements GestureDetector.OnGestureListener,
		View.OnTouchListener {
	private HashMap imageCache;
	private ArrayList photoUrls;
	private ArrayList thumbUrls;
	int position;

	private long now = 1;
	private long lastTime = 1;

	private Bitmap currentBitmap;

	private ProgressBar loadingBar;
	private ImageView photoView;
	private Button backButton;

	private GestureDetector gestureDetector;

	private BroadcastReceiver receiver = new PhotoListReceiver(this);
	private Handler handler = new PhotoListHandler(this);

	/**
	 * When ServiceProxy.enabled is false, the layout is swapped before finishing.
	 */
	final void exit() {
		if (!ServiceProxy.enabled) {

			setContentView(R.layout.mykkkk);
		}

		this.finish();

	}

	/**
	 * Unless backgroundLoaded is true, a call within AppConstants.shortDelayMs of the last
	 * accepted call is ignored; lastTime moves only when a call is accepted.
	 */
	final void showPhoto(int position, boolean backgroundLoaded) {
		now = new Date().getTime();
		if (now - lastTime > AppConstants.shortDelayMs
				|| backgroundLoaded == true) {
			lastTime = now;

			String photoUrl = "0";
			String thumbUrl = "0";
			// If either list lacks this index, photoUrl falls back to "0".
			try {
				photoUrl = (String) photoUrls.get(position);
				thumbUrl = (String) thumbUrls.get(position);

			} catch (Exception err) {
				photoUrl = "0";
			}
			// A "defadd.jpg" entry leaves the current image unchanged.
			if (photoUrl.equals("defadd.jpg")) {

			} else {
				// Show the cached full image; otherwise show the thumbnail and request the full image
				boolean mntfile = new File(ServiceProxy.imageDir
						+ photoUrl.replaceAll("/", "_")).exists();

				// Cached files are named by ServiceProxy.imageDir followed by the URL with "/"
				// turned into "_", so "a/b.jpg" is looked up as that prefix plus "a_b.jpg".
				if (mntfile) {
					currentBitmap = Utils.loadBitmap(ServiceProxy.imageDir
							+ photoUrl.replaceAll("/", "_"),
							AppConstants.widthHigh);
					photoView.setImageBitmap(currentBitmap);

					loadingBar.setVisibility(View.GONE);
					// The field holds no bitmap once it has been handed to the view.
					currentBitmap = null;
				} else {

					loadingBar.setVisibility(View.VISIBLE);
					if (new File(ServiceProxy.imageDir
							+ thumbUrl.replaceAll("/", "_")).exists()) {
						currentBitmap = Utils.decodeFile(thumbUrl);

						photoView.setImageBitmap(currentBitmap);
						currentBitmap = null;
					}
					ServiceProxy
							.submitRecord(Utils.newRequestId(),
									AppConstants.requestCode1003, "cu",
									photoUrl);

				}

			}

		}

	}

	/**
	 * Needs the extras "adp", "adpsmall" and "pos"; if any is missing the activity exits.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photolist);

		loadingBar = (ProgressBar) findViewById(R.id.statusbar);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConstants.actionPhotoList);

		// Registered before the extras check so that onDestroy's unregister always matches.
		registerReceiver(receiver, intentFilter);

		Intent intent = this.getIntent();
		photoUrls = intent.getStringArrayListExtra("adp");
		thumbUrls = intent.getStringArrayListExtra("adpsmall");

		position = intent.getIntExtra("pos", -1);

		if (photoUrls == null || position == -1 || thumbUrls == null) {
			this.exit();

		} else {
			imageCache = new HashMap();
			// A position past the end is clamped to the last entry; an empty list gives -1, which
			// showPhoto turns into the "0" fallback.
			if (position > photoUrls.size() - 1) {
				position = photoUrls.size() - 1;
			}
			photoView = (ImageView) findViewById(R.id.phlist_im);
			backButton = (Button) findViewById(R.id.phlist_fh);
			backButton.setOnClickListener(new PhotoListClickListener(this));

			photoView.setOnTouchListener(this);
			// onDown returns false, so the view's own touch handling must claim the gesture, or
			// the move and up events needed for a fling never arrive.
			photoView.setLongClickable(true);
			gestureDetector = new GestureDetector(this);

			this.showPhoto(position, false);
			photoView.setOnClickListener(new PhotoListSecondClickListener(this));

		}

	}

	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A fling needs over 100 px of horizontal travel and over 200 px/s; a left swipe advances.
	 * Position stays within 0 to size-1.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean canScroll = false;
		String scrollDirection = null;
		if (e1.getX() - e2.getX() > 100L && Math.abs(velocityX) > 200) {

			scrollDirection = "l";
			canScroll = true;

		} else if (e2.getX() - e1.getX() > 100L && Math.abs(velocityX) > 200) {

			scrollDirection = "r";
			canScroll = true;
		}
		// A fling that showPhoto would ignore leaves the position as it is.
		if (canScroll && new Date().getTime() - lastTime > AppConstants.shortDelayMs) {
			if (scrollDirection.equals("l")) {
				position++;
			} else {
				position--;
			}
			if (position < 0) {
				position = 0;
			}
			if (position > photoUrls.size() - 1) {
				position = photoUrls.size() - 1;
			}

			showPhoto(position, false);

		}

		return true;
	}

	/**
	 * Back is consumed here and routed through exit().
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			keyBack = true;

			this.exit();
		} else {
			keyBack = super.onKeyDown(keyCode, event);
		}

		return keyBack;
	}

	public void onLongPress(MotionEvent e) {

	}

	public void onResume() {
		super.onResume();
		if (ServiceProxy.remoteService == null) {

		} else {
			try {

				ServiceProxy.remoteService.setToken(AppConstants.actionPhotoList);

			} catch (Exception exc) {

			}

		}

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

}
