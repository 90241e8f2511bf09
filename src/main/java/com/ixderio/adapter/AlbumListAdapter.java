/*
 * Turns a list of AlbumItem into ListView rows by inflating the album_item layout and filling its
 * cover, name and count views from the item at each position. The list is held by reference, so
 * the rows follow whatever that list holds when the ListView next asks for them.
 */
package com.ixderio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanor.R;

import java.util.List;

/**
 * Backs the photo and video album lists: a row with the cover, the album name and its count.
 */
public class AlbumListAdapter extends BaseAdapter {

	private Activity activity;
	private List<AlbumItem> items;

	public AlbumListAdapter(Activity activity, List<AlbumItem> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id, so ids follow the list order, not the album.
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// ListView passes back a row that has scrolled out of sight for reuse. A fresh one is
		// inflated only when none is offered, and false leaves attaching it to the ListView.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.album_item, parent, false);
		}
		// A reused row still shows its previous album, so every view is set again here.
		AlbumItem item = items.get(pos);
		((ImageView) view.findViewById(R.id.img_thumbnail)).setImageBitmap(item.getThumbnail());
		((TextView) view.findViewById(R.id.text_album_name)).setText(item.getAlbumName());
		((TextView) view.findViewById(R.id.text_album_count)).setText(item.getAlbumImageCount());
		return view;
	}
}
