/*
 * Drives the two-way picker on sjw_myggg. The two check boxes and their row layouts act as a radio
 * pair: picking one side enables that side's spinner and disables the other. The select button
 * turns the chosen spinner row into an "sn" code and a subtitle. It then shows that code's items
 * from dataStore if any are cached, or calls loadItems otherwise. The back button hands off to
 * toggleOrExit.
 */
package app.chat;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {

	final sjw_myggg activity;

	ButtonClickListener(sjw_myggg activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (this.activity.hzzsCheckBox.equals(v)) {
			this.activity.hzzsCheckBox.setChecked(true);
			this.activity.clfsCheckBox.setChecked(false);
			this.activity.clfsSpinner.setEnabled(false);
			this.activity.hzzsSpinner.setEnabled(true);
		}
		if (this.activity.clfsCheckBox.equals(v)) {
			this.activity.hzzsCheckBox.setChecked(false);
			this.activity.clfsCheckBox.setChecked(true);
			this.activity.clfsSpinner.setEnabled(true);
			this.activity.hzzsSpinner.setEnabled(false);
		}
		// Tapping a row layout does exactly what tapping its check box does, so the whole row
		// works as a hit target.
		if (this.activity.selectLayout1.equals(v)) {
			this.activity.hzzsCheckBox.setChecked(true);
			this.activity.clfsCheckBox.setChecked(false);
			this.activity.clfsSpinner.setEnabled(false);
			this.activity.hzzsSpinner.setEnabled(true);
		}
		if (this.activity.selectLayout2.equals(v)) {
			this.activity.hzzsCheckBox.setChecked(false);
			this.activity.clfsCheckBox.setChecked(true);
			this.activity.clfsSpinner.setEnabled(true);
			this.activity.hzzsSpinner.setEnabled(false);
		}
		if (this.activity.selectButton.equals(v)) {
			// "0" means nothing is selected. It stays "0" when the backing list is empty, and the
			// check below then skips both the lookup and the load.
			String iCode = "0";
			if (this.activity.hzzsCheckBox.isChecked()) {
				// hzzsSpinner's adapter is built from clfsItems (ReceiverListener,
				// requestCode1062), so its position indexes clfsItems. Likewise clfsSpinner's
				// position indexes hzzsItems.
				if (this.activity.clfsItems.size() > 0) {
					iCode = this.activity.clfsItems.get(
							this.activity.hzzsSpinner.getSelectedItemPosition())
							.get("sn");
					this.activity.subTitle = this.activity.clfsItems.get(
							this.activity.hzzsSpinner.getSelectedItemPosition())
							.get("qkh");
				}
				this.activity.titleText = "化妆知识";
			} else {
				if (this.activity.hzzsItems.size() > 0) {
					iCode = this.activity.hzzsItems
							.get(this.activity.clfsSpinner
									.getSelectedItemPosition()).get("sn");
					this.activity.subTitle = this.activity.hzzsItems
							.get(this.activity.clfsSpinner
									.getSelectedItemPosition()).get("qkh");
				}
				this.activity.titleText = "潮流服饰";
			}
			// use cached items if present, otherwise request them
			if ((iCode != null) && (!iCode.equals("0"))) {
				this.activity.itemData = this.activity.dataStore
						.getBookContents(iCode);
				// An empty cached list sends the request path through loadItems instead of showing
				// nothing.
				if (this.activity.itemData.size() > 0) {
					this.activity.showItems(iCode);
				} else {
					this.activity.loadItems(iCode);
				}
			}
		}
		if (this.activity.backButton.equals(v)) {
			this.activity.toggleOrExit();
		}
	}
}
