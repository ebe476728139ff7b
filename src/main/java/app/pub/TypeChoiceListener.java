/*
 * Stores the chosen row's string in the owner's provinceCode, where the click listeners that send
 * provinceCode pick it up later.
 */
package app.pub;

import android.view.View;
import android.widget.AdapterView;

final class TypeChoiceListener implements AdapterView.OnItemClickListener {
	final DialogManager owner;
    private final String items[];

    TypeChoiceListener(DialogManager owner, String items[]) {
		this.owner = owner;
		this.items = items;
	}

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        owner.provinceCode = items[position];
    }
}
