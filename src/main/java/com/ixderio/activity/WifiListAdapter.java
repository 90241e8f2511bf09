/*
 * Shows WifiItems through ArrayAdapter's own row and text view, adding the lock icon and bolding
 * the current network.
 */
package com.ixderio.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class WifiListAdapter  extends ArrayAdapter<WifiItem> {
	private final Context context;
	private final WifiItem[] items;
	private final int textViewResourceId;
	
	public WifiListAdapter(Context context, int resource, int textViewResourceId, WifiItem[] objects) {
		super(context, resource, textViewResourceId, objects);
		this.items = objects;
		this.context = context;
		this.textViewResourceId = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tv = (TextView) v.findViewById(textViewResourceId);
		
		// Set on every call, as a recycled row may still hold another network's lock.
		tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
		// Bold marks the current network; other rows are reset to normal for the same recycling
		// reason.
		tv.setTypeface(null, items[position].isCurrentNetwork ? Typeface.BOLD : Typeface.NORMAL);

		// 5 dp in pixels, rounded: density 1.5 gives 7.5 + 0.5 = 8.
		int dp5 = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);
		tv.setCompoundDrawablePadding(dp5);
		return v;
	}
}
