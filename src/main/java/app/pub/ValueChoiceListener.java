/*
 * Picking a row copies items[position] into the owner's provinceCode; no dialog is closed and
 * nothing is sent until another listener runs.
 */
package app.pub;

import android.view.View;
import android.widget.AdapterView;

final class ValueChoiceListener implements AdapterView.OnItemClickListener {
	final DialogManager owner;
    private final String items[];

    ValueChoiceListener(DialogManager owner, String items[]) {
		this.owner = owner;
		this.items = items;
	}

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        owner.provinceCode = items[position];
    }
}
