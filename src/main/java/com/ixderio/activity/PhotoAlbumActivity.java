/*
 * Reads the device's external image store grouped by folder (bucket) and lists each folder with
 * its name, photo count, a cover path and a thumbnail. Tapping a row opens PhotoListActivity for
 * that folder's bucket id. A guide link opens GuideStartActivity, and an ad banner loads when the
 * screen is created. Leaving with Back empties the selection list shared through AppContext.
 */
package com.ixderio.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelsanor.R;
import com.ixderio.adapter.AlbumItem;
import com.ixderio.adapter.AlbumListAdapter;
import com.ixderio.app.AppContext;
import com.ixderio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumActivity extends Activity {

	/**
	 * Backs the adapter as well as the click handler, so a row position is also an index into this
	 * list.
	 */
	private List<AlbumItem> mAlbumList = new ArrayList<>();
	private AlbumListAdapter mAdapter;
	private ListView mAlbumListView;
    private TextView txtGoToGuide;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		admobLoading();
		// The media query runs on the main thread and finishes before the list view gets its
		// adapter.
		mAlbumList = getPhotoAlbumList();
		mAlbumListView = (ListView) findViewById(R.id.list_photo_album);
		mAdapter = new AlbumListAdapter(this,mAlbumList);
		mAlbumListView.setAdapter(mAdapter);

		mAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Works only because the adapter was given this same list, in the same order.
				AlbumItem item = mAlbumList.get(position);
				
			    Intent intent = new Intent(PhotoAlbumActivity.this,
						PhotoListActivity.class);
				// PhotoListActivity reads this extra under the same key to filter its grid to one
				// folder.
				intent.putExtra("bucketId", item.getBucketId());
				startActivity(intent);
			}

		});
        txtGoToGuide = (TextView) findViewById(R.id.txt_quick_guide_home);
        txtGoToGuide.setTypeface(Typeface
                .createFromAsset(getAssets(), "OpenSans-Semibold.ttf"));

        txtGoToGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intentGuide = new Intent(PhotoAlbumActivity.this,
                        GuideStartActivity.class);
                startActivity(intentGuide);
            }
        });
	}
	
	@Override
	public void onBackPressed() {
		
		 // Empties the shared selection before leaving, so files picked in this flow are not kept.
		 AppContext.getInstance().getFileList().clear();
		 super.onBackPressed();
	}

	/*Get photo album*/
	private List<AlbumItem> getPhotoAlbumList() {

		List<AlbumItem> albumList = new ArrayList<>();

		// The column order fixes the cursor indexes 0 to 4 read below; the COUNT column gives the
		// number of images in each group.
		final String[] PROJECTION_BUCKET = {
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.ImageColumns.DATA,
				"COUNT(" + MediaStore.Images.Media.BUCKET_ID + ")" };

		// Closes the selection parenthesis to inject a GROUP BY on bucket id and name
		final String BUCKET_GROUP_BY = "1) GROUP BY 1, (2";
		// Sorts folders by their newest photo, so the folder with the most recent shot comes
		// first.
		final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
		final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		Cursor cur = getContentResolver().query(images, PROJECTION_BUCKET,
				BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);

		Log.i("ListingImages", " query count=" + cur.getCount());
		while (cur.moveToNext()) {
			String bucketId = cur.getString(0);
			String bucketName = cur.getString(1);
			String date = cur.getString(2);
			String data = cur.getString(3);
			// A count such as "12" is shown as "(12)".
			String count = cur.getString(4);
           System.out.println("----------------------"+bucketName+"  "+data);
			Log.i("ListingImages", " bucket=" + bucketName + "  date_taken="+ date + "  _data=" + data);

			AlbumItem item = new AlbumItem();
			item.setBucketId(bucketId);
			item.setAlbumName(bucketName);
			item.setAlbumImageCount("(" + count + ")");
			// The data column holds one image path from the group, used as the folder's cover.
			item.setAlbumImageView(data);

			// If the thumbnail cannot be made, the error is logged and the folder is still listed,
			// just without a thumbnail.
			try {
				item.setThumbnail(Utils.getImageThumbnail(
						getContentResolver(), data));
			} catch (Exception e) {
				e.printStackTrace();
			}

			albumList.add(item);

		}
		cur.close();

		return albumList;

	}

    /**
     * Must run after setContentView, because it looks up the ad view in the inflated layout.
     */
    public void admobLoading(){
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adReq = new AdRequest.Builder().build();
        adView.loadAd(adReq);
    }
}
