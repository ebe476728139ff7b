/*
 * Toggles one list row in the owner's shared selection: the row's p6 value is added if absent or
 * removed if present, and the row's checked state is set to match.
 */
package app.pub;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

final class MultiSelectItemListener implements AdapterView.OnItemClickListener {
	final DialogManager owner;
    private final ArrayList items;
    private final ListView listView;

    MultiSelectItemListener(DialogManager owner, ArrayList emails, ListView listView) {
		this.owner = owner;
		this.items = emails;
		this.listView = listView;
	}

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        String email = (String) ((HashMap) this.items.get(position)).get("p6");

        // Returning early keeps the removal path from falling through to the add below.
        if (this.owner.selectedItems.contains(email)) {
			this.owner.selectedItems.remove(email);
			this.listView.setItemChecked(position, false);
			return;
		}

		this.owner.selectedItems.add(email);
		this.listView.setItemChecked(position, true);
	}
}
