/*
 * Exercises the album grid on my own page. Photos are added through dealph_new from the album or
 * the camera, viewed full screen in photolist, deleted or set as avatar from the long-press list,
 * and refetched when a thumbnail is missing. Each add opens the picker from a grid cell, feeds it
 * a small JPEG through Robolectric's result shadow, confirms, and passes the picker's result back
 * to the page with returnResult; the test then waits for photoAdapter.paths to grow. Results are
 * checked both in the page's adapters and in ServiceProxy.paramMap, whose p26 is compared with the
 * grid.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.pub.AppConstants;
import app.pub.ServiceProxy;

/**
 * Each test logs in anew and counts from the photos already present, so none assumes an empty
 * album.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	/**
	 * My page, once its grid shows every photo of my record: the thumbnails missing here are fetched,
	 * and each reply rebuilds the grid from the record, so a later one would drop a photo added since.
	 */
	private static sjw_page myPage() throws Exception {
		MainActivity main = AppHost.login();
		sjw_page page = AppHost.open(main, main.findViewById(R.id.main_ico_zy));
		// p26 is split on '|' with trailing empties kept, and one is subtracted. For example,
		// "a|b|" gives 3 pieces and so 2 photos, while an empty or missing value gives 1 piece and
		// so 0.
		int photos = page.userInfo.getOrDefault("p26", "").split("\\|", -1).length - 1;
		// Waiting for paths to reach that count keeps a test from starting while a thumbnail reply
		// is still due to rebuild the grid.
		assertTrue(AppHost.waitFor(() -> page.photoAdapter.paths.size() == photos));
		return page;
	}

	/** The image of cell pos of the album grid, as the grid binds it. */
	private static View cell(sjw_page page, int pos) {
		GridView grid = page.findViewById(R.id.pub_gall);
		// The adapter is asked for a fresh view with no convertView, so the cell is bound as the
		// grid would bind it but is not the one on screen.
		return grid.getAdapter().getView(pos, null, grid).findViewById(R.id.sysimg);
	}

	/** A small picture written to path. */
	private static File picture(String path) throws Exception {
		File file = new File(path);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Hands the result the finished screen set to the screen that started it. */
	private static void returnResult(Activity child, Activity parent) {
		// The picker must already have finished, or there is no result to deliver. The child's own
		// starting intent serves as the request that the result answers.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Picks a picture from the album in dealph_new and confirms it. */
	private static void pickFromAlbum(sjw_page page, View start) throws Exception {
		dealph_new pick = AppHost.open(page, start);
		pick.albumLayout.performClick();
		Intent album = shadowOf(pick).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File file = picture(pick.getCacheDir() + "/album.jpg");
		shadowOf(pick).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The picker must have written the file named by ServiceProxy.modeFlag before okButton is
		// tapped.
		assertTrue(new File(ServiceProxy.modeFlag).exists());
		pick.okButton.performClick();
		returnResult(pick, page);
	}

	/** Picks item in the latest list dialog. */
	private static void choose(String item) {
		// Idling first lets the long-press dialog show before it is looked up. The idle after the
		// loop runs the work that the chosen item posts.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.sele_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i))) {
				// Every item equal to the text is clicked, not only the first, and the click
				// passes no view.
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Takes a picture with the camera in dealph_new and confirms it. */
	private static void takeWithCamera(sjw_page page, View start) throws Exception {
		dealph_new pick = AppHost.open(page, start);
		pick.cameraLayout.performClick();
		Intent camera = shadowOf(pick).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The camera result carries no data, so the picture is written to the output URI put in
		// the request before the result arrives.
		picture(((Uri) camera.getParcelableExtra("output")).getPath());
		shadowOf(pick).receiveResult(camera, Activity.RESULT_OK, null);
		pick.okButton.performClick();
		returnResult(pick, page);
	}

	/** The screen comes to the front again, as when the one it started closes. */
	private static void returnTo(Activity screen) {
		// onResume is called directly, so the screen refreshes as it would on coming back to the
		// front.
		new android.app.Instrumentation().callActivityOnResume(screen);
	}

	/**
	 * The velocity is ten times the horizontal distance, so it is negative for a leftward move:
	 * 300 to 50 gives -2500. The up event comes 100 ms after the down event.
	 */
	private static void fling(photolist screen, float fromX, float toX) {
		screen.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0),
				MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 100, 0), (toX - fromX) * 10, 0);
	}

	@Test
	public void addsAlbumAndCameraPhotosSwipesThemFullScreenAndDeletesOne_PH1_PH5_PH4_PH2() throws Exception {
		sjw_page page = myPage();
		int n = page.photoAdapter.paths.size();
		// Index n, just past the last photo, is the add cell; after one add, the next add cell is
		// at n + 1.
		pickFromAlbum(page, cell(page, n));
		assertTrue(AppHost.waitFor(() -> page.photoAdapter.paths.size() == n + 1));
		// names are stamped to the second: the next photo gets another one
		String stamp = app.pub.Utils.formatNow("yyMMddHHmmss");
		AppHost.waitFor(() -> !stamp.equals(app.pub.Utils.formatNow("yyMMddHHmmss")));
		takeWithCamera(page, cell(page, n + 1));
		assertTrue(AppHost.waitFor(() -> page.photoAdapter.paths.size() == n + 2));
		// The large names of the two new photos are read from extraItems at their grid indexes n
		// and n + 1.
		String[] bigs = { (String) page.photoAdapter.extraItems.get(n), (String) page.photoAdapter.extraItems.get(n + 1) };
		assertTrue(((String) ServiceProxy.paramMap.get("p26")).contains(bigs[1]));
		// There are n + 2 photos plus one add cell.
		assertEquals(n + 3, ((GridView) page.findViewById(R.id.pub_gall)).getAdapter().getCount());

		// full screen; the second large photo is missing here, so a swipe to it fetches it
		File missing = new File(ServiceProxy.imageDir + bigs[1].replaceAll("/", "_"));
		missing.delete();
		photolist full = AppHost.open(page, cell(page, n));
		View bar = full.findViewById(R.id.statusbar);
		assertEquals(View.GONE, bar.getVisibility());
		AppHost.settle();
		// A leftward fling from x 300 to 50 moves from position n to n + 1, the photo whose file
		// was deleted.
		fling(full, 300, 50);
		assertEquals(n + 1, full.position);
		// The fetch must restore the file, and the status bar must still be hidden afterwards.
		assertTrue(AppHost.waitFor(() -> missing.exists() && bar.getVisibility() == View.GONE));
		full.findViewById(R.id.phlist_im).performClick();
		assertTrue(full.isFinishing());
		returnTo(page);

		// The long press is on the album photo at n, so deleting it leaves n + 1 photos.
		cell(page, n).performLongClick();
		choose("删除该图片");
		assertTrue(AppHost.waitFor(() -> page.photoAdapter.paths.size() == n + 1));
		// p26, split on commas here, must list n + 1 entries too.
		assertEquals(n + 1, ((String) ServiceProxy.paramMap.get("p26")).split(",").length);
		// the late result of an earlier delete, as the service hands it on, removes no other photo
		String late = app.pub.Utils.newRequestId();
		// The saved task and the broadcast carry the same fresh id, request code 1016 and one row
		// whose p1 is "1", so the page gets a result for a request it never sent.
		page.userDb.saveTask(late, String.valueOf(AppConstants.requestCode1016), new java.util.ArrayList<>(java.util.List.of(new java.util.HashMap<>(java.util.Map.of("p1", "1")))));
		page.sendBroadcast(new Intent(AppConstants.actionPage).putExtra(AppConstants.actionType, AppConstants.requestCode1016)
				.putExtra(AppConstants.actionId, new String[] { late, "1" }).putExtra(AppConstants.actionResult, "OK"));
		// Idling delivers the broadcast before the count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(n + 1, page.photoAdapter.paths.size());
	}

	@Test
	public void setsTheAvatarFromThePickerOrAnAlbumPhotoAndCancelSendsNothing_P3_PH5_PH3() throws Exception {
		sjw_page page = myPage();
		page.actionButton.performClick();
		AppHost.settle();
		dealph_new pick = AppHost.open(page, page.imgEdit);
		pick.albumLayout.performClick();
		// Cancelling right after the album tap, with no picture delivered, sets modeFlag to "0"
		// and kindTwelve as the result code. That result is still handed back to the page.
		pick.cancelButton.performClick();
		assertEquals("0", ServiceProxy.modeFlag);
		assertEquals(AppConstants.kindTwelve, shadowOf(pick).getResultCode());
		returnResult(pick, page);

		AppHost.settle();
		takeWithCamera(page, page.imgEdit);
		// p33 then starts with icon/ and holds '|'-separated parts, and the local file for the
		// second part must exist.
		assertTrue(AppHost.waitFor(() -> ((String) ServiceProxy.paramMap.get("p33")).startsWith("icon/")));
		String[] avatar = ((String) ServiceProxy.paramMap.get("p33")).split("\\|");
		assertTrue(new File(ServiceProxy.imageDir + avatar[1].replaceAll("/", "_")).exists());

		int before = page.photoAdapter.paths.size();
		pickFromAlbum(page, cell(page, before));
		assertTrue(AppHost.waitFor(() -> page.photoAdapter.paths.size() == before + 1));
		cell(page, before).performLongClick();
		choose("设置为头像");
		// Setting the album photo as avatar is checked by paths at before equalling paramMap's
		// p25.
		assertTrue(AppHost.waitFor(() -> page.photoAdapter.paths.get(before).equals(ServiceProxy.paramMap.get("p25"))));
	}

	@Test
	public void downloadsMissingThumbnailsAndRedraws_PH6() throws Exception {
		MainActivity main = AppHost.login();
		// The page is opened without myPage's wait, since the count is read right after the pick.
		sjw_page page = AppHost.open(main, main.findViewById(R.id.main_ico_zy));
		int before = page.photoAdapter.paths.size();
		pickFromAlbum(page, cell(page, before));
		assertTrue(AppHost.waitFor(() -> page.photoAdapter.paths.size() == before + 1));
		File thumb = new File(ServiceProxy.imageDir + ((String) page.photoAdapter.paths.get(before)).replaceAll("/", "_"));
		// The thumbnail of the new photo is deleted, so opening a fresh page must download it
		// again while keeping before + 1 photos.
		assertTrue(thumb.delete());

		AppHost.settle();
		sjw_page again = AppHost.open(main, main.findViewById(R.id.main_ico_zy));
		assertTrue(AppHost.waitFor(() -> thumb.exists() && again.photoAdapter.paths.size() == before + 1));
	}
}
