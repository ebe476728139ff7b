/*
 * Spinner adapter that shows each item as wrapping black text, both in the closed spinner and in
 * its drop-down list. Both views reuse a recycled row when given one and otherwise inflate a fresh
 * one.
 */
package app.pub;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.chat.R;

public final class MultiLineAdapter extends ArrayAdapter {

	ArrayList items;
	Context context;

	public MultiLineAdapter(Context context, ArrayList objects) {
		super(context, R.layout.mult_item, objects);
		this.items = objects;
		this.context = context;
		setDropDownViewResource(R.layout.mult_item);
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.mult_item, parent, false);
		}
		// The mult_item layout must hold a TextView with id text1, or the lookup gives null and
		// the next call fails.
		TextView textView = (TextView) convertView
				.findViewById(android.R.id.text1);
		textView.setSingleLine(false);
		// Items are cast to CharSequence, so the list must hold strings or other CharSequences;
		// anything else throws ClassCastException.
		textView.setText((CharSequence) items.get(position));
		textView.setTextColor(Color.BLACK);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					android.R.layout.simple_spinner_item, parent,
					false);
		}
		TextView textView = (TextView) convertView
				.findViewById(android.R.id.text1);
		textView.setSingleLine(false);
		textView.setText((CharSequence) items.get(position));
		textView.setTextColor(Color.BLACK);
		return convertView;
	}
}
