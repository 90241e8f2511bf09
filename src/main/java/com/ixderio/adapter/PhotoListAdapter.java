/*
 * Feeds a three-column photo grid whose cells are built in code: a square thumbnail sized from the
 * screen width, with a centred check mark over it. Tapping a cell toggles the photo's checked flag
 * and records or drops its path in the selection map shared through AppContext. The activity's
 * tooltip is shown only while that map is non-empty.
 */
package com.ixderio.adapter;

import android.graphics.Point;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelsanor.R;
import com.ixderio.activity.PhotoListActivity;
import com.ixderio.app.AppContext;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class PhotoListAdapter extends BaseAdapter {

	private List<PhotoItem> items;
	private PhotoListActivity activity;
	private int cell_size;

	public PhotoListAdapter(PhotoListActivity activity, List<PhotoItem> items) {
		this.activity = activity;
		this.items = items;
		// three cells per row across the full screen width
		Point winSize = new Point();
		activity.getWindowManager().getDefaultDisplay().getRealSize(winSize);
		// For example, a real width of 1080 px and a grid_space of 30 px leave 1050 px, giving 350
		// px cells; integer division drops any remainder.
		cell_size = winSize.x
				- activity.getResources().getDimensionPixelSize(
						R.dimen.grid_space);
		cell_size /= 3;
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
	public View getView(final int pos, View view, ViewGroup parent) {
		final PhotoItem item = items.get(pos);
		// The cast relies on a recycled view being one of the RelativeLayouts created here.
		RelativeLayout layout = (RelativeLayout) view;
		if (view == null) {
			layout = new RelativeLayout(activity);
		} else {
			// A reused cell is emptied and rebuilt, so its old thumbnail and check mark do not
			// stay beneath the new ones.
			layout.removeAllViews();
		}

		ImageView imgThumbnail = new ImageView(activity);
		imgThumbnail.setLayoutParams(new AbsListView.LayoutParams(cell_size,
				cell_size));
		imgThumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgThumbnail.setPadding(2, 2, 2, 2);
		layout.addView(imgThumbnail);

		final ImageView imgChecked = new ImageView(activity);
		RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is the value RelativeLayout reads as true for a rule, which centres the mark over the
		// thumbnail.
		lParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		imgChecked.setId(0x20000 + pos);
		imgChecked.setLayoutParams(lParam);
		imgChecked.setImageResource(R.drawable.checked);
		imgChecked
				.setVisibility(item.isChecked() == false ? View.INVISIBLE
						: View.VISIBLE);
		layout.addView(imgChecked);
		imgThumbnail.setImageBitmap(item.getThumbnail());
		// The listener covers the whole cell and holds on to the item and check mark from this
		// bind.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				item.setChecked(item.isChecked() == true ? false : true);
				imgChecked
						.setVisibility(item.isChecked() == true ? View.VISIBLE
								: View.INVISIBLE);
				String filepath = item.getFilePath();
				HashMap<String, File> fileList = AppContext.getInstance()
						.getFileList();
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
		return layout;
	}

}
