/*
 * Opens sjw_gg_more for a tapped row of sjw_myggg. The Integer view tag picks the row in itemData,
 * and the screen's titleText and subTitle are put into that row map under "xlx" and "xqs". The map
 * is then published through the static ServiceProxy.cacheMap before the activity starts. A null
 * row opens nothing.
 */
package app.chat;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import app.pub.ServiceProxy;

final class MygggItemClickListener implements View.OnClickListener {

	final sjw_myggg activity;

	MygggItemClickListener(sjw_myggg activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The view tag holds the row index into itemData.
		Integer iIndex = (Integer) v.getTag();
		HashMap<String, String> iMap = this.activity.itemData.get(iIndex);
		if (iMap != null) {
			// The current title and subtitle travel in the row map itself, which reaches
			// sjw_gg_more through ServiceProxy.cacheMap rather than the Intent.
			iMap.put("xlx", this.activity.titleText);
			iMap.put("xqs", this.activity.subTitle);
			ServiceProxy.cacheMap = (HashMap<String, String>) iMap;
			Intent localIntent = new Intent();
			localIntent.setClass(this.activity, sjw_gg_more.class);
			this.activity.startActivity(localIntent);
		}
	}
}
