/*
 * Turns a list of FileItem into rows of the file_item layout, filling the icon, name and size
 * views of each row. It is built with ReceivedFilesActivity, whose layout inflater creates the
 * rows. The list is held by reference.
 */
package com.ixderio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderio.activity.ReceivedFilesActivity;
import com.ixderio.utils.Utils;
import com.pelsanor.R;

import java.util.List;

/**
 * Backs the received files list: a row with the type icon, the name and the size. Taps go to the
 * list's item click listener.
 */
public class ReceivedFilesAdapter extends BaseAdapter {

	private ReceivedFilesActivity activity;
	private List<FileItem> items;

	public ReceivedFilesAdapter(ReceivedFilesActivity activity, List<FileItem> items) {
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
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// A row handed back for reuse keeps its old views, so it is inflated only when none is
		// offered, and every view is set again below.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.file_item, parent, false);
		}
		FileItem item = items.get(pos);
		((ImageView) view.findViewById(R.id.img_thumbnail)).setImageBitmap(item.getThumbnail());
		((TextView) view.findViewById(R.id.text_filename)).setText(item.getFileName());
		TextView txtSize = (TextView) view.findViewById(R.id.text_size);
		// The byte count becomes readable text, so an entry of 300 bytes shows "300 B" and one of
		// 1536 bytes shows "1.5 KB".
		txtSize.setText(Utils.getFilesizeAsString(item.getSize()));
		// For a directory the size is hidden with INVISIBLE rather than GONE, so it keeps its
		// space in the layout.
		txtSize.setVisibility(item.isFile() ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
