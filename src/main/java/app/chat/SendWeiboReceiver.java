/*
 * Handles broadcast results of type 1022 for sjw_sendwb. It hides the loading bar and drains every
 * queued 1022 task from owner.manager. For each task holding both p1 and p2, p2 is appended to
 * owner.text. When owner.sendWeibo(p1) returns false, the screen finishes; before that, if the
 * counts match, the grid images are copied under the names listed in owner.text, a success toast
 * shows and the post is saved. Other action types, including 1015, do nothing.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

final class SendWeiboReceiver extends BroadcastReceiver {

	final sjw_sendwb owner;

	SendWeiboReceiver(sjw_sendwb param) {
		owner = param;
	}

	@Override
	public final void onReceive(Context paramContext, Intent paramIntent) {
		ArrayList<HashMap<String, String>> querys;
		paramIntent.getStringExtra(AppConstants.actionResult);
		int atype = paramIntent.getIntExtra(AppConstants.actionType, 0);
		paramIntent.getStringArrayExtra(AppConstants.actionId);

		if (atype == AppConstants.requestCode1015) {

		}

		if (atype == AppConstants.requestCode1022) {
			owner.listHelper.dismissLoadingBar();
			querys = owner.manager.takeTaskByType(String
					.valueOf(AppConstants.requestCode1022));
			// The loop ends only when takeTaskByType returns null; an empty batch is skipped and
			// the next one fetched.
			while (querys != null) {
				if (querys.size() > 0) {
					if ((querys.get(0)).containsKey("p1")
							&& (querys.get(0)).containsKey("p2")) {
						String contents = (querys.get(0)).get("p1");
						String p2 = (querys.get(0)).get("p2");

						// Each p2 is appended with a trailing comma; e.g. starting from "" with p2
						// "x|y|z", text becomes "x|y|z,".
						owner.text = owner.text + p2 + ",";
						if (!owner.sendWeibo(contents)) {

							// p2 falls back to "0" for the saved record.
							if(p2==null)
							{
								p2 = "0";
							}
							
							int tc = owner.gridAdapter.paths.size();
							String[] cc = owner.text.split(",");
							// split drops the trailing empty piece, so "x|y|z," yields one entry.
							// Files are copied only when the entries match the grid paths one to
							// one, with entry m naming the copies of grid file m.
							if (cc.length == tc) {
								for (int m = 0; m < tc; m++) {
									// An entry with three or more pipe parts gets the grid file
									// copied under its first three names, otherwise under its
									// first two, or its only one. "/" becomes "_" so each name is
									// a single file name.
									String[] c2 = cc[m].split("\\|");
									if (c2.length > 2) {
										// 处理所有版本
										Utils.copyFile(
												ServiceProxy.imageDir
														+ owner.gridAdapter.paths
																.get(m),
												ServiceProxy.imageDir
														+ c2[0].replaceAll("/",
																"_"));
										Utils.copyFile(
												ServiceProxy.imageDir
														+ owner.gridAdapter.paths
																.get(m),
												ServiceProxy.imageDir
														+ c2[1].replaceAll("/",
																"_"));
										Utils.copyFile(
												ServiceProxy.imageDir
														+ owner.gridAdapter.paths
																.get(m),
												ServiceProxy.imageDir
														+ c2[2].replaceAll("/",
																"_"));
									} else {
										// 处理兼容版本
										Utils.copyFile(
												ServiceProxy.imageDir
														+ owner.gridAdapter.paths
																.get(m),
												ServiceProxy.imageDir
														+ c2[0].replaceAll("/",
																"_"));
										if (c2.length > 1) {
											Utils.copyFile(
													ServiceProxy.imageDir
															+ owner.gridAdapter.paths
																	.get(m),
													ServiceProxy.imageDir
															+ c2[1].replaceAll("/",
																	"_"));
										}
									}

								}

								owner.listHelper.showToast("发送微博成功");
								// 保存
								owner.manager.saveWbb(contents,
										owner.userName, p2, Utils
												.formatNow("yyyy-MM-dd HH:mm:ss"),
										String.valueOf(owner.flags),
										String.valueOf(owner.tagCount),
										owner.pageId, owner.pageId);
							}

							owner.finish();
						}

					}
				}
				querys.clear();
				querys = owner.manager.takeTaskByType(String
						.valueOf(AppConstants.requestCode1022));
			};
		}
	}

}
