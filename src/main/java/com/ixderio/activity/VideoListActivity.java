/*
 * Lists the videos of one bucket: onCreate reads the bucketId extra sent by VideoAlbumActivity,
 * getVideos queries the MediaStore for path, duration and size and builds VideoItems, and
 * VideoListAdapter shows them. The send button hands off to the home activity's sendFiles through
 * AppContext, and onDestroy empties the shared file list.
 */
package com.ixderio.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelsanor.R;
import com.ixderio.adapter.VideoItem;
import com.ixderio.adapter.VideoListAdapter;
import com.ixderio.app.AppContext;
import com.ixderio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends Activity {

	private List<VideoItem> mVideoList = new ArrayList<VideoItem>();
    private VideoListAdapter mVideoAdapter;
    private ListView mVideoListView;
    
    public LinearLayout mTooltip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);
		String bucketId = getIntent().getStringExtra("bucketId");
		// A missing extra gives null here, which getVideos treats as no filter.
		mVideoList = getVideos(bucketId);
		mVideoListView = (ListView) findViewById(R.id.list_videos);
	    mVideoAdapter = new VideoListAdapter(this, mVideoList);
	    mVideoListView.setAdapter(mVideoAdapter);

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
		// The shared file list is emptied whenever this screen is destroyed, whether by back or by
		// the system.
		AppContext.getInstance().getFileList().clear();
	}

    public List<VideoItem> getVideos(String bucketId) {
    	List<VideoItem> videoList = new ArrayList<VideoItem>();
        String[] projection = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE
        };
        
        String selection = null;
        String[] selectionArgs = null;
        // A null or empty bucketId leaves selection null, so the query returns every external
        // video; otherwise the id is bound through the ? placeholder rather than joined into the
        // SQL.
        if(bucketId!=null && !bucketId.isEmpty()){
        	selection = MediaStore.Video.Media.BUCKET_ID+" = ? ";
        	selectionArgs = new String[]{bucketId};
        }
        
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        
        while (cursor.moveToNext()) {
            String filePath = cursor.getString(0);
            String duration = cursor.getString(1);
            String size = cursor.getString(2);
            
            VideoItem item = new VideoItem();
            item.setFilePath(filePath);
            // The name is the text after the last slash, e.g. /sdcard/DCIM/a.mp4 gives a.mp4; a
            // path with no slash gives -1 + 1 = 0 and keeps the whole path.
            item.setFileName(filePath.substring(filePath.lastIndexOf('/') + 1));
            // A missing duration or size is stored as 0, as in the music list, so Long.valueOf gets
            // a number.
            if (duration == null)
                duration = "0";
            if (size == null)
                size = "0";
            item.setDuration(Long.valueOf(duration));
            item.setSize(Long.valueOf(size));
            
            // A thumbnail failure is printed and the video is still listed without one.
            try {
				item.setThumbnail(Utils.getVideoThumbnail(filePath));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
            videoList.add(item);
        }
        cursor.close();
        
        return videoList;
    }
}
