/*
 * Shows the images of one folder in a grid, newest added first, using the bucket id passed in by
 * the album screen. With no bucket id it lists every external image. The send button hands off to
 * the home activity's sendFiles, and destroying the screen empties the file list shared through
 * AppContext.
 */
package com.ixderio.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pelsanor.R;
import com.ixderio.adapter.PhotoItem;
import com.ixderio.adapter.PhotoListAdapter;
import com.ixderio.app.AppContext;
import com.ixderio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PhotoListActivity extends Activity {

	private List<PhotoItem> mPhotoList = new ArrayList<>();
	private PhotoListAdapter mPhotoAdapter;
	private GridView mPhotoGridView;
	public LinearLayout mTooltip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo_list);
		// Null when the screen is started without the extra; getPhotos then applies no filter.
		String bucketId = getIntent().getStringExtra("bucketId");
		mPhotoList = getPhotos(bucketId);
		mPhotoGridView = (GridView) findViewById(R.id.grid_photos);
		mPhotoAdapter = new PhotoListAdapter(this, mPhotoList);
		mPhotoGridView.setAdapter(mPhotoAdapter);

		Button btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.getInstance().getHomeActivity().sendFiles();
			}
		});
		mTooltip = (LinearLayout) findViewById(R.id.tooltip);
	}
 
	@Override
	protected void onDestroy() {
	    super.onDestroy();
		// Clearing here drops any selection when the screen is destroyed, whether or not the files
		// were sent.
		AppContext.getInstance().getFileList().clear();
	}

	public List<PhotoItem> getPhotos(String bucketId) {

		List<PhotoItem> photoList = new ArrayList<>();

		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

		String selection = null;
		String[] selectionArgs = null;

		// Null or empty ids leave the selection null, so the query returns images from all
		// folders.
		if (bucketId != null && !bucketId.isEmpty()) {
			selection = MediaStore.Images.Media.BUCKET_ID + " = ? ";
			selectionArgs = new String[] { bucketId };
		}

		// Index 0 is the file path and index 1 is the folder name, matching the projection order.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, selection, selectionArgs,
				MediaStore.Images.Media.DATE_ADDED + " DESC");

		while (cursor.moveToNext()) {
			String filePath = cursor.getString(0);
			String displayName = cursor.getString(1);
			PhotoItem item = new PhotoItem();
			item.setDisplayName(displayName);
			item.setFilePath(filePath);

			// A failed thumbnail is logged and the photo is still added, just without one.
			try {
				item.setThumbnail(Utils.getImageThumbnail(
						getContentResolver(), filePath));
			} catch (Exception e) {
				e.printStackTrace();
			}

			photoList.add(item);
		}
		cursor.close();

		return photoList;
	}
}
