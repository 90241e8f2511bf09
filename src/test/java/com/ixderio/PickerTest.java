/*
 * Walks through the pickers a user uses to choose files to send: from the home screen to the
 * select page, the photo albums and their grid, the video albums and list, the music tab and the
 * file browser. Media is real on both sides: media writes a file under the external storage
 * directory and inserts a row pointing at it into the media index, which is
 * KeptCursorsMediaProvider registered under the media authority. That provider records each cursor
 * it returns, so a test can check that the screens closed them. What a tap selects lands in
 * AppContext's shared file list, keyed by path, and the tests read it there.
 */
package com.ixderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixderio.activity.FileListActivity;
import com.ixderio.activity.FilesActivity;
import com.ixderio.activity.HomeActivity;
import com.ixderio.activity.MusicListActivity;
import com.ixderio.activity.PhotoAlbumActivity;
import com.ixderio.activity.PhotoListActivity;
import com.ixderio.activity.SelectPageActivity;
import com.ixderio.activity.VideoAlbumActivity;
import com.ixderio.activity.VideoListActivity;
import com.ixderio.activity.WaitingActivity;
import com.ixderio.adapter.PhotoItem;
import com.ixderio.app.AppContext;
import com.pelsanor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import device.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    private Application app;
    /**
     * External storage root; the media files and the browser's folders live under it.
     */
    private File storage;
    /**
     * The home screen every test launches in setUp; the photo test starts from its send button.
     */
    private HomeActivity home;

    /** The media index, keeping each cursor it hands out so that a test sees the screens close them. */
    public static class KeptCursorsMediaProvider extends MediaProvider {
        /**
         * Static so the test can reach it without holding the provider; cleared in setUp so each
         * test sees only its own cursors.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Delegates the real query to MediaProvider and only keeps a reference to the result.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    private static void assertCursorsClosed() {
        // Fails when nothing was queried, so the check cannot pass with an empty list.
        assertFalse(KeptCursorsMediaProvider.cursors.isEmpty());
        for (Cursor cursor : KeptCursorsMediaProvider.cursors) {
            assertTrue("a cursor left open", cursor.isClosed());
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        KeptCursorsMediaProvider.cursors.clear();
        // Registers the recording provider for the media authority, so both the screens' queries
        // and the inserts in media reach it.
        Robolectric.setupContentProvider(KeptCursorsMediaProvider.class, "media");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the work that launch posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the activities the home screen started during launch, so nextStarted sees only
        // those a test triggers.
        shadowOf(app).clearNextStartedActivities();
    }

    /** A media file on the phone's storage and its row in the media index. */
    private String media(Uri table, String folder, String name, ContentValues values) throws Exception {
        File file = new File(storage, folder + "/" + name);
        file.getParentFile().mkdirs();
        if (name.endsWith(".png")) {
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            Files.write(file.toPath(), new byte[1536]);
        }
        values.put("_data", file.getPath());
        values.put("bucket_id", folder);
        // For "DCIM/Camera" the bucket name is "Camera", while the bucket id is the whole folder
        // path.
        values.put("bucket_display_name", new File(folder).getName());
        values.put("datetaken", System.currentTimeMillis());
        app.getContentResolver().insert(table, values);
        return file.getPath();
    }

    private Intent nextStarted(Class<? extends Activity> activity) {
        // Takes the next started intent off the queue and checks its target class, so each call
        // uses up one intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // Launches the screen with the intent the previous screen started, as the system would.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static View row(ListView list, int position) {
        // Builds a new row view without recycling one.
        return list.getAdapter().getView(position, null, list);
    }

    private static String texts(View view) {
        return TestViews.texts(view);
    }

    @Test
    public void photoAlbumsOpenAGridWhereTapsSelectAndSendHandsOn() throws Exception {
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", "a.png", new ContentValues());
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", "b.png", new ContentValues());
        // Two photos in one folder and one in another make two albums.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Screens", "c.png", new ContentValues());
        home.findViewById(R.id.btn_send).performClick();
        SelectPageActivity select = start(SelectPageActivity.class, nextStarted(SelectPageActivity.class));
        select.findViewById(R.id.btn_m_picture).performClick();
        PhotoAlbumActivity albums = start(PhotoAlbumActivity.class, nextStarted(PhotoAlbumActivity.class));

        ListView list = albums.findViewById(R.id.list_photo_album);
        assertEquals(2, list.getAdapter().getCount());
        String rows = texts(row(list, 0)) + texts(row(list, 1));
        // Album order is not fixed, so both rows are joined before checking each album's name and
        // count.
        assertTrue(rows, rows.contains("Camera\n(2)") && rows.contains("Screens\n(1)"));
        // The album thumbnail is a decoded bitmap, which needs the real PNG that media writes.
        assertNotNull(((BitmapDrawable) ((ImageView) row(list, 0).findViewById(R.id.img_thumbnail)).getDrawable()).getBitmap());
        assertTrue(texts(albums.findViewById(R.id.adView)).contains("Ad banner"));

        // Picks whichever row is Camera, because album order is not fixed.
        int camera = texts(row(list, 0)).startsWith("Camera") ? 0 : 1;
        list.performItemClick(row(list, camera), camera, camera);
        PhotoListActivity photos = start(PhotoListActivity.class, nextStarted(PhotoListActivity.class));
        GridView grid = photos.findViewById(R.id.grid_photos);
        assertEquals(2, grid.getAdapter().getCount());
        // By the time the grid shows, every cursor opened for the album list and the grid is
        // closed.
        assertCursorsClosed();

        View cell = grid.getAdapter().getView(1, null, grid);
        cell.performClick();
        // Each tap toggles this child of the cell between VISIBLE and INVISIBLE, adds or removes
        // the path in the shared file list, and shows or hides the tooltip.
        assertEquals(View.VISIBLE, cell.findViewById(0x20001).getVisibility());
        String path = ((PhotoItem) grid.getAdapter().getItem(1)).getFilePath();
        assertTrue(path.endsWith("/DCIM/Camera/a.png") || path.endsWith("/DCIM/Camera/b.png"));
        assertTrue(AppContext.getInstance().getFileList().containsKey(path));
        assertEquals(View.VISIBLE, photos.findViewById(R.id.tooltip).getVisibility());
        cell.performClick();
        assertEquals(View.INVISIBLE, cell.findViewById(0x20001).getVisibility());
        assertTrue(AppContext.getInstance().getFileList().isEmpty());
        assertEquals(View.GONE, photos.findViewById(R.id.tooltip).getVisibility());

        photos.findViewById(R.id.btn_send).performClick();
        // Send with nothing selected starts no screen.
        assertNull("nothing selected, nothing sent", shadowOf(app).getNextStartedActivity());
        cell.performClick();
        photos.findViewById(R.id.btn_send).performClick();
        // isReceive false marks the sending side; the default of true makes a missing extra fail.
        assertFalse(nextStarted(WaitingActivity.class).getBooleanExtra("isReceive", true));
    }

    @Test
    public void videosShowNameDurationAndSize() throws Exception {
        ContentValues values = new ContentValues();
        values.put("duration", 65000);
        values.put("_size", 1536);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "trip.mp4", values);
        // No duration or size is given, so this row shows 0:00 and 0 B.
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "unindexed.mp4", new ContentValues());
        VideoAlbumActivity albums = start(VideoAlbumActivity.class, null);
        ListView list = albums.findViewById(R.id.list_video_album);
        // Both videos fall in one Movies album; texts ends each text with a newline.
        assertEquals("Movies\n(2)\n", texts(row(list, 0)));

        list.performItemClick(row(list, 0), 0, 0);
        VideoListActivity videos = start(VideoListActivity.class, nextStarted(VideoListActivity.class));
        ListView rows = videos.findViewById(R.id.list_videos);
        // 65000 ms shows as 1:05, and 1536 bytes as 1.5 KB (1536 / 1024).
        assertEquals("trip.mp4\n1:05\n1.5 KB\n" + "unindexed.mp4\n0:00\n0 B\n", texts(row(rows, 0)) + texts(row(rows, 1)));
    }

    @Test
    public void musicTabListsAudioWithDurations() throws Exception {
        ContentValues values = new ContentValues();
        values.put("title", "Morning song");
        values.put("duration", 215000);
        values.put("_size", 1536);
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "song.mp3", values);
        TabHost tabs = start(FilesActivity.class, null).getTabHost();
        // Reads the intent behind the Music tab, which the next line launches directly.
        Intent music = shadowOf(shadowOf(tabs).getSpecByTag("Music")).getContentAsIntent();

        MusicListActivity list = start(MusicListActivity.class, music);

        // 215000 ms shows as 3:35, and the row shows the title column rather than the file name.
        assertEquals("Morning song\n3:35\n", texts(row(list.findViewById(R.id.list_musics), 0)));
        assertCursorsClosed();
    }

    @Test
    public void filesTabBrowsesFoldersAndBackClimbsToTheRootThenLeaves() throws Exception {
        new File(storage, "Docs").mkdirs();
        Files.write(new File(storage, "Docs/notes.txt").toPath(), new byte[10]);
        // 2048 bytes shows as 2.0 KB.
        Files.write(new File(storage, "report.pdf").toPath(), new byte[2048]);
        TabHost tabs = start(FilesActivity.class, null).getTabHost();
        Intent filesTab = shadowOf(shadowOf(tabs).getSpecByTag("Files")).getContentAsIntent();
        FileListActivity files = start(FileListActivity.class, filesTab);
        ListView list = files.findViewById(R.id.list_files);

        // Folder listing order is not assumed, so the Docs row is looked up.
        int docs = texts(row(list, 0)).startsWith("Docs") ? 0 : 1;
        assertEquals(R.drawable.folder, iconOf(row(list, docs)));
        assertEquals(R.drawable.pdf, iconOf(row(list, 1 - docs)));
        assertTrue(texts(row(list, 1 - docs)).contains("2.0 KB"));
        // Tapping a file selects it.
        row(list, 1 - docs).performClick();
        assertEquals(1, AppContext.getInstance().getFileList().size());

        // Tapping a folder opens it; idling lets the new listing be applied.
        row(list, docs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // Docs holds only notes.txt, shown with the text icon.
        assertEquals(R.drawable.text, iconOf(row(list, 0)));

        // Back first climbs to the storage root (two entries again) and leaves only from the root,
        // clearing the selection as it goes.
        files.onBackPressed();
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(files.isFinishing());
        files.onBackPressed();
        assertTrue(files.isFinishing());
        assertTrue(AppContext.getInstance().getFileList().isEmpty());
    }

    private static int iconOf(View row) {
        // Tells icons apart by the drawable resource each bitmap was decoded from, as the shadow
        // bitmap records it.
        ImageView icon = row.findViewById(R.id.img_thumbnail);
        return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
    }
}
