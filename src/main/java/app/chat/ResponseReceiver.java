/*
 * Applies the results of server requests made from the sjw_page profile screen, choosing the
 * branch by the request code in each broadcast. Branches for 1065, 1015, 1016, 1018 and 1020 act
 * only when the broadcast's first id equals page.requestKey. They then take the stored result rows
 * for that key from userDb, apply the first row to the adapters, userInfo, ServiceProxy.paramMap
 * and the saved user, and clear the rows. Other codes refresh lists or views straight away, or,
 * for 1042 and 1064, take rows by request type instead of by key.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

final class ResponseReceiver extends BroadcastReceiver {
	
	final sjw_page page;
	
	ResponseReceiver(sjw_page page) {
		this.page = page;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String status = intent.getStringExtra(AppConstants.actionResult);
		int reqCode = intent.getIntExtra(AppConstants.actionType, 0);
		final String[] lastKey = intent.getStringArrayExtra(AppConstants.actionId);
		// A result is matched against the key of the page's own last request. Only a friend
		// removal's 1020 result takes its own first id as the key, as the removal sends a 1046
		// request at once whose id replaces the page's key.
		if (reqCode == AppConstants.requestCode1020 && lastKey != null && lastKey.length > 0) {
			page.requestKey = lastKey[0];
		}
		// New-avatar result: on OK the first row's p1 is the three-path string, which is saved as
		// p33; any other status shows message 1. A key mismatch changes nothing, but the photo
		// file below is still deleted.
		if (reqCode == AppConstants.requestCode1065) {
			if (lastKey[0].equals(page.requestKey)) {
				if (status.equals("OK")) {
					final ArrayList<HashMap<String,String>> rlist = page.userDb.takeTask(
							page.requestKey);
					if (rlist != null) {
						if (rlist.size() > 0) {
							if (rlist.get(0).containsKey("p1")) {
								final String temp1 = rlist.get(0).get("p1");
								if (temp1 != null) {
									// p1 must split on '|' into exactly three paths, or nothing is
									// applied. Each path is stored as the account name plus the
									// path with '/' turned into '_', so "a/b.jpg" becomes
									// imageDir + "a_b.jpg".
									final String[] patlist = temp1.split("\\|");
									if (patlist.length == 3) {
										ServiceProxy.paramMap.put("p33", temp1);
										page.userDb.saveUser(ServiceProxy.paramMap);
										Utils.copyFile(ServiceProxy.modeFlag, ServiceProxy.imageDir + 
												patlist[0].replaceAll("/", "_"));
										Utils.copyFile(ServiceProxy.modeFlag, ServiceProxy.imageDir +
												patlist[1].replaceAll("/", "_"));
										Utils.copyFile(ServiceProxy.modeFlag, ServiceProxy.imageDir +
												patlist[2].replaceAll("/", "_"));
										// Index 1 of the three paths is the one displayed, decoded
										// at widthHigh. If decoding returns null the old
										// background stays, but the dialog is still dismissed.
										final Bitmap newPic = Utils.loadBitmap(
												ServiceProxy.imageDir +
												patlist[1].replaceAll("/", "_"), 
												AppConstants.widthHigh);
										if (newPic != null) {
											final BitmapDrawable bd = new BitmapDrawable(
													page.getResources(),newPic);
											page.avatarView.setBackgroundDrawable(bd);
										}
										page.dialogHelper.dismissLoadingBar();
									}
								}
							}
						}
						// The taken rows are emptied after use, even when p1 was missing or did
						// not split into three paths.
						rlist.clear();
					}
				} else {
					page.dialogHelper.showMessageByCode(1);
				}
			}
			// The picked photo file (modeFlag) is deleted after every response of this code, success or
			// failure.
			Utils.deleteFile(ServiceProxy.modeFlag);
		}
		// Photo-upload result: it needs both p1 and p2 in the first row, and each is copied from
		// the picked file under its underscored name before the lists grow.
		if (reqCode == AppConstants.requestCode1015) {
			if (lastKey[0].equals(page.requestKey)) {
				if (status.equals("OK")) {
					final ArrayList<HashMap<String,String>> rlist = page.userDb.takeTask(
							page.requestKey);
					if (rlist != null) {
						if (rlist.size() > 0) {
							if (rlist.get(0).containsKey("p1") && rlist.get(0).containsKey(
									"p2")) {
								Utils.copyFile(ServiceProxy.modeFlag, ServiceProxy.imageDir + 
										rlist.get(0).get("p1").replaceAll("/", "_"));
								Utils.copyFile(ServiceProxy.modeFlag, ServiceProxy.imageDir + 
										rlist.get(0).get("p2").replaceAll("/", "_"));
								// p1 is appended to paths and p2 to extraItems, so the two lists stay
								// aligned by index. p26 stores both lists joined and is saved on
								// every add.
								page.photoAdapter.paths.add(rlist.get(0).get("p1"));
								page.photoAdapter.extraItems.add(rlist.get(0).get("p2"));
								ServiceProxy.paramMap.put("p26", Utils.joinLists(
										page.photoAdapter.extraItems, page.photoAdapter.paths));
								// the page redraws its grid from userInfo when a thumbnail arrives
								page.userInfo.put("p26", ServiceProxy.paramMap.get("p26"));
								page.userDb.saveUser(ServiceProxy.paramMap);
								page.resizePhotoGrid();
								page.photoAdapter.notifyDataSetChanged();
								page.dialogHelper.dismissLoadingBar();
							}
						} 
						rlist.clear();
					}
				} else {
					page.dialogHelper.showMessageByCode(1);
				}
			}
			Utils.deleteFile(ServiceProxy.modeFlag);
		}
		// Photo-delete result: p1 "1" means the server removed the photo shown at currentPage.
		// Unlike 1065 and 1015, a non-OK status shows no message, and the loading dialog stays
		// open unless p1 is "1".
		if (reqCode == AppConstants.requestCode1016) {
			if (lastKey[0].equals(page.requestKey)) {
				if (status.equals("OK")) {
					final ArrayList<HashMap<String,String>> rlist = page.userDb.takeTask(
							page.requestKey);
					if (rlist != null) {
						if (rlist.size() > 0) {
							if (rlist.get(0).containsKey("p1") && 
									rlist.get(0).get("p1").equals("1")) {
								try {
									// Removes the entry at currentPage from extraItems and then from
									// paths, which keeps them aligned. If an exception is caught
									// here, the dialog is closed all the same.
									page.photoAdapter.extraItems.remove(page.currentPage);
									page.photoAdapter.paths.remove(page.currentPage);
									ServiceProxy.paramMap.put("p26", Utils.joinLists(
											page.photoAdapter.extraItems, page.photoAdapter.paths));
									page.userInfo.put("p26", ServiceProxy.paramMap.get("p26"));
									page.userDb.saveUser(ServiceProxy.paramMap);
									page.resizePhotoGrid();
									page.photoAdapter.notifyDataSetChanged();
									page.dialogHelper.dismissLoadingBar();
								} catch (Exception e) {
									page.dialogHelper.dismissLoadingBar();
								}
							}
						} 
						rlist.clear();
					}
				}
			}
		}
		// Set-as-avatar result: on p1 "1" the photo at currentPage becomes the avatar, and p25
		// keeps that path as the server gave it, slashes included.
		if (reqCode == AppConstants.requestCode1018) {
			if (lastKey[0].equals(page.requestKey)) {
				if (status.equals("OK")) {
					final ArrayList<HashMap<String,String>> rlist = page.userDb.takeTask(
							page.requestKey);
					if (rlist != null) {
						if (rlist.size() > 0) {
							if (rlist.get(0).containsKey("p1") && 
									rlist.get(0).get("p1").equals("1")) {
								try {
									// An index past the end of paths throws here; the catch only
									// closes the dialog, so the avatar and p25 stay unchanged.
									final String temp = (String) page.photoAdapter.paths.get(
											page.currentPage);
									final Bitmap newPic = Utils.loadBitmap( 
											ServiceProxy.imageDir + 
											temp.replaceAll("/", "_"), 
											AppConstants.widthHigh);
									if (newPic != null) {
										final BitmapDrawable bd = new BitmapDrawable(
												page.getResources(),newPic);
										page.avatarView.setBackgroundDrawable(bd);
									}
									ServiceProxy.paramMap.put("p25", temp);
									page.userDb.saveUser(ServiceProxy.paramMap);
									page.dialogHelper.dismissLoadingBar();
								} catch (Exception e) {
									page.dialogHelper.dismissLoadingBar();
								}
							}
						} 
						rlist.clear();
					}
				}
			}
		}
		// There is no key check here: any 1002 or 1003 result redraws the photos from userInfo and
		// refreshes the wbAdapter list.
		if (reqCode == AppConstants.requestCode1002 || reqCode ==
				AppConstants.requestCode1003) {
			page.showPhotos(page.userInfo);
			page.wbAdapter.notifyDataSetChanged();
		}
		// This code carries no result rows; loveText simply shows the current requestKey.
		if (reqCode == 10001) {
			page.loveText.setText(page.requestKey);
		}
		// Both 1039 and 1048 replace the adapter's items with a fresh list from userDb for the
		// viewed user and the own user; only 1048 also closes the dialog.
		if (reqCode == AppConstants.requestCode1039) {
			page.wbAdapter.items = page.userDb.getWbbList(page.viewUserId, 
					page.myUserId);
			page.wbAdapter.notifyDataSetChanged();
		}
		if (reqCode == AppConstants.requestCode1048) {
			page.dialogHelper.dismissLoadingBar();
			page.wbAdapter.items = page.userDb.getWbbList(page.viewUserId, 
					page.myUserId);
			page.wbAdapter.notifyDataSetChanged();
		}
		// Friend-removal result, keyed by the id stored above. p1 "1" deletes the local record and
		// resets hyText and hobbyLabel, and the dialog closes in every case, including a key
		// mismatch or a failed status.
		if (reqCode == AppConstants.requestCode1020) {
			if (lastKey[0].equals(page.requestKey)) {
				if (status.equals("OK")) {
					final ArrayList<HashMap<String,String>> rlist = page.userDb.takeTask(
							page.requestKey);
					if (rlist != null) {
						if (rlist.size() > 0 && rlist.get(0).containsKey("p1") && 
								rlist.get(0).get("p1").equals("1")) {
							page.userDb.deleteLyRecord(page.viewUserId, page.myUserId);
							page.hyText.setText("\u5426");
							page.hobbyLabel.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			page.dialogHelper.dismissLoadingBar();
		}
		if (reqCode == AppConstants.requestCode1042) {
			String temp;
			// This is not matched against requestKey: queued 1042 results are taken by type, one
			// batch per pass, until takeTaskByType returns null. A batch whose first row has p1
			// "1" deletes the local record, and a missing p1 counts as "0".
			ArrayList<HashMap<String,String>> rlist = page.userDb.takeTaskByType(
					String.valueOf(AppConstants.requestCode1042));
			while (rlist != null) {
				if (rlist.size() > 0) {
					temp = rlist.get(0).get("p1");
					if (temp == null) {
						temp = "0";
					}
					if (temp.equals("1")) {
						page.userDb.deleteWdRecord(page.viewUserId, page.myUserId);
						page.gzText.setText("\u5426");
						page.jobLabel.setVisibility(View.INVISIBLE);
					}
				}
				rlist.clear();
				rlist = page.userDb.takeTaskByType(
						String.valueOf(AppConstants.requestCode1042));
			}
			page.dialogHelper.dismissLoadingBar();
		}
		// Feeling-toggle result: page.statusCode "1" raises the count in p32 and anything else
		// lowers it, never below 0. For example, p32 "3" with statusCode "1" gives "4", and p32
		// "0" with "0" gives -1, clamped to "0". A p32 that doesn't parse becomes "1" or "0".
		if (reqCode == AppConstants.requestCode1064) {
			page.dialogHelper.dismissLoadingBar();
			final ArrayList<HashMap<String,String>> rlist =
					page.userDb.takeTaskByType(String.valueOf(AppConstants.requestCode1064));
			if (rlist != null) {
				if (rlist.size() > 0) {
					if (rlist.get(0).containsKey("p1")) {
						final String temp = rlist.get(0).get("p1");
						if (temp != null && temp.equals("1")) {
							if (page.statusCode.equals("1")) {
								try {
									final int num = Integer.valueOf(page.userInfo.get(
											"p32")) + 1;
									page.userInfo.put("p32", Integer.toString(num));
								} catch (Exception e) {
									page.userInfo.put("p32", "1");
								}
							} else {
								try {
									int num = Integer.valueOf(page.userInfo.get(
											"p32")) - 1;
									if (num < 0) {
										num = 0;
									}
									page.userInfo.put("p32", Integer.toString(num));
								} catch (Exception e) {
									page.userInfo.put("p32", "0");
								}
							}
							// p31 records the new status, then the contact is saved and the
							// feelings view is redrawn from userInfo.
							page.userInfo.put("p31", page.statusCode);
							page.userDb.saveContact(page.userInfo, page.myUserId);
							page.showFeelings(page.userInfo);
						}
					}
				}
			}
		}
	}
	
}
