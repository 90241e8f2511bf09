/*
 * Shows music entries as rows inflated from the music_item layout, each with a name, a formatted
 * duration, a thumbnail and a check mark. A tap toggles the item's checked flag and mirrors it in
 * the path-keyed selection map held by AppContext. The activity's tooltip is shown while any path
 * is selected. Because the map is shared, selections made through the other adapters count too.
 */
package com.ixderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanor.R;
import com.ixderio.activity.MusicListActivity;
import com.ixderio.app.AppContext;
import com.ixderio.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MusicListAdapter extends BaseAdapter {

	private MusicListActivity activity;
	private List<MusicItem> items;

	public MusicListAdapter(MusicListActivity activity, List<MusicItem> items) {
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
		// A recycled row is reused as is, and every view below is rebound so it reflects this
		// item.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.music_item, null);
		}
		final MusicItem item = items.get(pos);
		if (item != null) {
			ImageView imgThumbnail = (ImageView) view
					.findViewById(R.id.img_thumbnail);

			TextView txtFileName = (TextView) view
					.findViewById(R.id.text_filename);

			TextView txtDuration = (TextView) view
					.findViewById(R.id.text_duration);

			final ImageView imgChecked = (ImageView) view
					.findViewById(R.id.img_checked);

			txtFileName.setText(item.getFileName());

			txtDuration.setText(Utils.getDurationAsString(item.getDuration()));

			imgThumbnail.setImageBitmap(item.getThumbnail());

			// The check mark follows the flag stored on the item, so a row scrolled back into view
			// shows its earlier selection.
			imgChecked
					.setVisibility(item.isChecked() == false ? View.INVISIBLE
							: View.VISIBLE);

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					item.setChecked(item.isChecked() == true ? false : true);
					imgChecked
							.setVisibility(item.isChecked() == true ? View.VISIBLE
									: View.INVISIBLE);
					String filepath = item.getFilePath();
					HashMap<String, File> fileList = AppContext.getInstance()
							.getFileList();
					// Unchecking removes the path only if it is present. The tooltip then hides
					// once the map is empty, for example after the last of three selections is
					// cleared.
					if (item.isChecked() == true) {
						File file = new File(filepath);
						fileList.put(filepath, file);
					} else if (fileList.containsKey(filepath) == true) {
						fileList.remove(filepath);
					}
					if (fileList.size() > 0) {
						activity.mTooltip.setVisibility(View.VISIBLE);
					} else {
						activity.mTooltip.setVisibility(View.GONE);
					}
				}

			});
		}
		return view;
	}

}
