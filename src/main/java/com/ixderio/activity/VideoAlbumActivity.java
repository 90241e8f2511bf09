/*
 * Lists video folders from the MediaStore: onCreate runs one grouped query over external videos,
 * turns each row into an AlbumItem of type video and shows them with AlbumListAdapter. Tapping a
 * row opens VideoListActivity with that album's bucket id, a separate label opens
 * GuideStartActivity, and leaving with back empties the file list shared through AppContext.
 */
package com.ixderio.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsanor.R;
import com.ixderio.adapter.AlbumItem;
import com.ixderio.adapter.AlbumListAdapter;
import com.ixderio.app.AppContext;
import com.ixderio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VideoAlbumActivity extends Activity {

	private List<AlbumItem> mAlbumList = new ArrayList<AlbumItem>();
	private AlbumListAdapter mAdapter;
	private ListView mAlbumListView;

	private TextView txtGoToGuide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_album);
		
		// The list is built once, on the main thread, before the adapter is set; the click handler
		// later indexes this same list, so positions in the view and in the list match.
		mAlbumList = getVideoAlbumList();
		mAlbumListView = (ListView) findViewById(R.id.list_video_album);
		mAdapter = new AlbumListAdapter(this, mAlbumList);
		mAlbumListView.setAdapter(mAdapter);
		
		mAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AlbumItem item = mAlbumList.get(position);
				Intent intent = new Intent(VideoAlbumActivity.this, VideoListActivity.class);
				intent.putExtra("bucketId", item.getBucketId());
				startActivity(intent);
			}
		});
		
		txtGoToGuide = (TextView) findViewById(R.id.txt_quick_guide_home);
		txtGoToGuide.setTypeface(Typeface.createFromAsset(this.getAssets(), "OpenSans-Semibold.ttf"));
		txtGoToGuide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intentGuide = new Intent(VideoAlbumActivity.this, GuideStartActivity.class);
				startActivity(intentGuide);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Clears the shared file list before the default back handling finishes the activity.
		AppContext.getInstance().getFileList().clear();
		super.onBackPressed();
	}

	private List<AlbumItem> getVideoAlbumList() {
		List<AlbumItem> albumList = new ArrayList<AlbumItem>();
		// Columns are read by index below, so their order here fixes cursor positions 0 to 4;
		// COUNT(bucket_id) gives the number of videos in each group.
		String[] PROJECTION_BUCKET = {
			MediaStore.Video.Media.BUCKET_ID,
		    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
		    MediaStore.Video.Media.DATE_TAKEN,
		    MediaStore.Video.Media.DATA,
		    "COUNT(bucket_id)"};
		// Smuggles a GROUP BY clause into the selection so each bucket is returned once
		String BUCKET_GROUP_BY =
		        "1) GROUP BY 1, (2";
			    String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
		// The unbalanced parentheses in the selection only close once the provider wraps the
		// selection in its own parentheses, giving WHERE (1) GROUP BY 1, (2); the order puts the
		// bucket with the newest date taken first.
		Cursor cur =  getContentResolver().query(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
							PROJECTION_BUCKET, 
							BUCKET_GROUP_BY, 
							null, BUCKET_ORDER_BY);

		Log.i("ListingImages", " query count=" + cur.getCount());

		while (cur.moveToNext()) {

			String bucketId = cur.getString(0);
		    String bucketName = cur.getString(1);
		    String date = cur.getString(2);
		    // The DATA path of the row returned for each bucket serves as the album's preview and
		    // thumbnail source.
		    String data = cur.getString(3);
		    String count = cur.getString(4);
		    
		    System.out.println("----------------------"+bucketName+"  "+data);
		    Log.i("ListingImages", " bucket=" + bucketName + "  date_taken=" + date + "  _data=" + data);

		    AlbumItem item = new AlbumItem();
		    item.setBucketId(bucketId);
		    item.setAlbumName(bucketName);
		    // The count is shown in brackets, e.g. 12 becomes (12).
		    item.setAlbumImageCount("("+count+")");
		    item.setAlbumImageView(data);
		    // A failed thumbnail is only logged; the album is still added without one.
		    try {
				item.setThumbnail(Utils.getVideoThumbnail(data));
			} catch (Exception e) {
				e.printStackTrace();
			}
		    item.setType("video");
		    albumList.add(item);
		}
		cur.close();
		
		return albumList;
    }
}
