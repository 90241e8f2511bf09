/*
 * Lists audio files from the MediaStore external audio table, either all of them or only the one
 * whose _ID matches the optional "bucketId" extra, and shows them through MusicListAdapter. The
 * send button calls sendFiles on the HomeActivity stored in AppContext, and leaving by back or
 * being destroyed clears AppContext's shared file list.
 */
package com.ixderio.activity;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelsanor.R;
import com.ixderio.adapter.MusicItem;
import com.ixderio.adapter.MusicListAdapter;
import com.ixderio.app.AppContext;

import java.util.ArrayList;
import java.util.List;

public class MusicListActivity extends Activity {

    private ListView mMusicListView;
    /**
     * Replaced in onCreate by the list getMusics returns.
     */
    private List<MusicItem> mMusicList = new ArrayList<MusicItem>();
    private MusicListAdapter mMusicAdapter;
    public LinearLayout mTooltip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        // Null or empty means every audio file is listed.
        String bucketId = getIntent().getStringExtra("bucketId");
        mMusicList =  getMusics(bucketId);

        mMusicListView = (ListView) findViewById(R.id.list_musics);
        mMusicAdapter = new MusicListAdapter(this, mMusicList);
        mMusicListView.setAdapter(mMusicAdapter);
        Button btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the HomeActivity that registered itself in AppContext; sendFiles does
                // nothing while no file is in the shared list.
                AppContext.getInstance().getHomeActivity().sendFiles();
            }
        });

        mTooltip = (LinearLayout) findViewById(R.id.tooltip);
    }


    @Override
    public void onBackPressed() {
        // Clears the shared selection before leaving, so files picked here are not carried into
        // the next screen.
        AppContext.getInstance().getFileList().clear();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.getInstance().getFileList().clear();
    }

    /**
     * Reads each row's path, title and duration into a MusicItem, in the provider's default order
     * because the sort order is null. The size column is read but not stored.
     */
    public List<MusicItem> getMusics(String bucketId) {
        List<MusicItem> musicList = new ArrayList<MusicItem>();
        String[] proj = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE
        };
        String selection = null;
        String selectionArgs[] = null;
        // Any non-empty id adds a filter with a bound placeholder, so "42" becomes the selection
        // "_id = ? " with the argument "42".
        if(!(bucketId==null || bucketId.isEmpty())){
            selection =  MediaStore.Audio.Media._ID + " = ? ";
            selectionArgs = new String[]{
                    bucketId
            };
        }

        // Base URI of the audio files on external storage
        Uri musics = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = getContentResolver().query(musics, proj, selection, selectionArgs, null);
        while (cursor.moveToNext()) {
            String path = cursor
                    .getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATA));
            String title = cursor
                    .getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE));
            String time = cursor
                    .getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DURATION));

            String size = cursor
                    .getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.SIZE));
            // A missing duration becomes "0", because Long.valueOf on null would throw
            // NumberFormatException.
            if (time==null)
                time= "0";
            MusicItem musicItem = new MusicItem();
            musicItem.setFileName(title);
            musicItem.setFilePath(path);
            musicItem.setDuration(Long.valueOf(time));

            try {
                // The same drawable is decoded again for every row; a failure is printed and the
                // item is still added without a thumbnail.
                musicItem.setThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.music));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            musicList.add(musicItem);
        }
        // The cursor is closed only after the loop, and only when no read in it throws.
        cursor.close();
        return musicList;
    }
}
