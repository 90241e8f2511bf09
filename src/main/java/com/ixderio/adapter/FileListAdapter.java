/*
 * Binds a list of file and directory entries to rows inflated from the file_item layout and turns
 * row taps into actions. Tapping a file toggles the checked flag on its item. It also adds or
 * removes the file's path in the selection map shared through AppContext. The activity's tooltip
 * is shown while that map holds any entry. Tapping a directory does not select it; it posts the
 * directory's path to the activity's handler.
 */
package com.ixderio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanor.R;
import com.ixderio.activity.FileListActivity;
import com.ixderio.app.AppContext;
import com.ixderio.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

	private FileListActivity activity;
	private List<FileItem> items;

	public FileListAdapter(FileListActivity activity, List<FileItem> items) {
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
		// The position doubles as the id, so an id names a slot in the list rather than a
		// particular file.
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// Rows are recycled: only a null view is inflated, and every field below is rebound so
		// nothing from the previous item remains.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.file_item, null);
		}
		final FileItem item = items.get(pos);
		if (item != null) {
			ImageView imgThumbnail = (ImageView) view
					.findViewById(R.id.img_thumbnail);

			TextView txtFileName = (TextView) view
					.findViewById(R.id.text_filename);

			TextView txtSize = (TextView) view.findViewById(R.id.text_size);

			final ImageView imgChecked = (ImageView) view
					.findViewById(R.id.img_checked);

			txtFileName.setText(item.getFileName());

			txtSize.setText(Utils.getFilesizeAsString(item.getSize()));

			imgThumbnail.setImageBitmap(item.getThumbnail());

			// Directories never show the check mark, even if their flag is set, and files show it
			// only while checked.
			imgChecked
					.setVisibility(item.isDirectory() == true
							|| item.isChecked() == false ? View.INVISIBLE
							: View.VISIBLE);

			if (item.isFile()) {
				// a recycled directory row may have hidden the size
				txtSize.setVisibility(View.VISIBLE);
				// Each bind replaces the listener, so a recycled row acts on the item it now
				// shows.
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						item.setChecked(item.isChecked() == true ? false : true);
						imgChecked
								.setVisibility(item.isChecked() == true ? View.VISIBLE
										: View.INVISIBLE);
						String filepath = item.getFilePath();
						HashMap<String, File> fileList = AppContext
								.getInstance().getFileList();
						// Keys are paths, so checking the same file twice keeps one entry. For
						// example, two checked files give size 2, and the tooltip stays until both
						// are unchecked.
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
			} else {
				txtSize.setVisibility(View.INVISIBLE);
				// directories are opened by the activity's handler
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("path", item.getFilePath());
						// No what code is set, so the handler sees the default 0 and must take the
						// target from the path key.
						Message msg = new Message();
						msg.setData(bundle);
						activity.mHandler.sendMessage(msg);
					}

				});
			}
		}
		return view;
	}

}
