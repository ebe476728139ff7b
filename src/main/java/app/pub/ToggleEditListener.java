/*
 * Switches the input between two states on each click, with owner.panelMode recording which one is
 * active. Leaving panel mode clears and enables the input with an edit background, hides
 * statusLabel and gives the clicked view drawable dl3. Entering it shows savedText unless that is
 * "0", in which case the current text stays. It then locks the input on a transparent background,
 * shows statusLabel and uses dl2.
 */
package app.pub;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.chat.R;

final class ToggleEditListener implements View.OnClickListener
{
	
	final DialogManager owner;
	
	private final EditText input;
	private final TextView statusLabel;
	private final String savedText;

	 ToggleEditListener(DialogManager owner, EditText input, TextView statusLabel,
			String savedText) {
		this.owner = owner;
		this.input = input;
		this.statusLabel = statusLabel;
		this.savedText = savedText;
	}
	
	@Override
	public final void onClick(View v) {
		if (owner.panelMode) {
			input.setBackgroundResource(R.drawable.nbg_myed);
			input.setEnabled(true);
			input.setText("");
			
			owner.panelMode = false;
			statusLabel.setVisibility(View.GONE);
			v.setBackgroundResource(R.drawable.dl3);
		} else {
			if (!savedText.equals("0")) input.setText(savedText);
			input.setBackgroundColor(Color.TRANSPARENT);
			statusLabel.setVisibility(View.VISIBLE);
			input.setEnabled(false);
			
			owner.panelMode = true;
			v.setBackgroundResource(R.drawable.dl2);
		}
	}
	
}
