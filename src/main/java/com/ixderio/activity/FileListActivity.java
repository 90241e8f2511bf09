/*
 * Browses the external storage folder tree as a list, starting at the storage root and rebuilding
 * the list each time the current folder changes. Every folder change, whether from onCreate,
 * onBackPressed or a message handled by FolderClickHandler, takes the same path: set mCurrentPath,
 * build fresh FileItem entries with getFileList, wrap them in a new FileListAdapter and attach it
 * to mFileListView. Back steps up one folder at a time until the root, then leaves. A shared file
 * list held by AppContext is cleared both when leaving from the root and on destroy.
 */
package com.ixderio.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelsanor.R;
import com.ixderio.adapter.FileItem;
import com.ixderio.adapter.FileListAdapter;
import com.ixderio.app.AppContext;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileListActivity extends Activity {

    /**
     * Replaced with a new list on every folder change rather than edited in place, so a reference
     * taken earlier keeps the previous folder's entries.
     */
    public List<FileItem> mFileList = new ArrayList<FileItem>();
    public FileListAdapter mFileAdapter;

    /**
     * Moves the browser into the folder named by the "path" string in a message's data bundle,
     * rebuilding the list as onCreate does. The instance made in onCreate is bound to the main
     * thread's looper, so handling a message there may touch the list view.
     */
    public static class FolderClickHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a destroyed activity reachable; once it has
         * been collected, messages are dropped.
         */
        private final WeakReference<FileListActivity> currentActivity;

        public FolderClickHandler(FileListActivity activity) {
            currentActivity = new WeakReference<FileListActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            FileListActivity activity = currentActivity.get();
            if (activity != null) {
                // The path is not checked to be a directory; for anything else listFiles yields
                // null and the list comes out empty.
                String path = message.getData().getString("path");
                activity.mCurrentPath = path;
                File f = new File(activity.mCurrentPath);
                activity.mFileList = activity.getFileList(f);
                activity.mFileAdapter = new FileListAdapter(activity, activity.mFileList);
                activity.mFileListView.setAdapter(activity.mFileAdapter);
            }
        }
    }

    public FolderClickHandler mHandler;
    public LinearLayout mTooltip;

    public ListView mFileListView;

    public String mCurrentPath;

    /**
     * Read once when the activity object is constructed; back navigation recognises the root only
     * by exact string equality with this value.
     */
    private String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        mFileListView = (ListView) findViewById(R.id.list_files);
        this.mCurrentPath = this.ROOT_PATH;
        File f = new File(mCurrentPath);
        mFileList = getFileList(f);
        mFileAdapter = new FileListAdapter(this, mFileList);
        mFileListView.setAdapter(mFileAdapter);

        Button btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sending is handed to the home activity kept by AppContext; this screen only
                // triggers it.
                AppContext.getInstance().getHomeActivity().sendFiles();
            }
        });

        mTooltip = (LinearLayout) findViewById(R.id.tooltip);
        mHandler = new FolderClickHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here as well as in onBackPressed empties the shared list even when the activity
        // ends by some way other than Back at the root.
        AppContext.getInstance().getFileList().clear();
    }

    @Override
    public void onBackPressed() {
        // Example: from ROOT_PATH/Docs/Old, Back shows ROOT_PATH/Docs, then ROOT_PATH, and the
        // next Back clears the shared list and closes the screen.
        if (this.mCurrentPath.equals(this.ROOT_PATH)) {
            AppContext.getInstance().getFileList().clear();
            super.onBackPressed();
        } else {
            File f = new File(this.mCurrentPath);
            this.mCurrentPath = f.getParent();
            f = new File(this.mCurrentPath);
            mFileList = getFileList(f);
            mFileAdapter = new FileListAdapter(this, mFileList);
            mFileListView.setAdapter(mFileAdapter);
        }
    }

    public List<FileItem> getFileList(File dir) {
        String filename;
        String ext;
        int icon_id = R.drawable.file;
        Bitmap bmThumbnail;
        List<FileItem> fileList = new ArrayList<FileItem>();
        // listFiles returns null when dir is not a readable directory, which leaves the result
        // empty instead of failing.
        File[] files = dir.listFiles();
        if (files != null) {
            // File objects sort by pathname, so folders and files are interleaved in name order
            // rather than grouped.
            Arrays.sort(files);
            for (File f : files) {
                FileItem item = new FileItem();
                item.setFileName(f.getName());
                item.setFilePath(f.getPath());
                item.setSize(f.length());
                item.setDirectory(f.isDirectory());
                item.setFile(f.isFile());
                if (f.isDirectory()) {
                    bmThumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.folder);
                    item.setThumbnail(bmThumbnail);
                } else {
                    filename = f.getName();
                    // Takes the text after the last dot, matched case-insensitively below:
                    // "Report.v2.PDF" gives "PDF" and the pdf icon, while a name with no dot
                    // yields the whole name because lastIndexOf returns -1, so "README" falls
                    // through to the generic icon.
                    ext = filename.substring(filename.lastIndexOf(".") + 1);
                    if (ext.equalsIgnoreCase("pdf")) {
                        icon_id = R.drawable.pdf;
                    } else if (ext.equalsIgnoreCase("txt")) {
                        icon_id = R.drawable.text;
                    } else if (ext.equalsIgnoreCase("zip") || ext.equalsIgnoreCase("rar") || ext.equalsIgnoreCase("7z")) {
                        icon_id = R.drawable.zip;
                    } else if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pot") || ext.equalsIgnoreCase("pps") || ext.equalsIgnoreCase("pptx") || ext.equalsIgnoreCase("ppsx") || ext.equalsIgnoreCase("sldx") || ext.equalsIgnoreCase("potx")) {
                        icon_id = R.drawable.ppt;

                    } else if (ext.equalsIgnoreCase("psd")) {
                        icon_id = R.drawable.psd;
                    } else if (ext.equalsIgnoreCase("ai")) {
                        icon_id = R.drawable.ai;
                    } else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx") || ext.equalsIgnoreCase("docm") || ext.equalsIgnoreCase("dotx") || ext.equalsIgnoreCase("dotm") || ext.equalsIgnoreCase("docb")) {
                        icon_id = R.drawable.doc;
                    } else if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlt") || ext.equalsIgnoreCase("xlm") || ext.equalsIgnoreCase("xlsx") || ext.equalsIgnoreCase("xltx") || ext.equalsIgnoreCase("xlsm")) {
                        icon_id = R.drawable.excel;
                    } else if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("wma")) {
                        icon_id = R.drawable.music;
                    } else if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("gif")) {
                        icon_id = R.drawable.image;
                    } else if (ext.equalsIgnoreCase("avi") || ext.equalsIgnoreCase("wmv") || ext.equalsIgnoreCase("mpg") || ext.equalsIgnoreCase("mp4")) {
                        icon_id = R.drawable.video;
                    } else {
                        // Every branch assigns icon_id, so an icon chosen for an earlier file
                        // never carries over to the next one.
                        icon_id = R.drawable.file;
                    }

                    bmThumbnail = BitmapFactory.decodeResource(getResources(), icon_id);
                    item.setThumbnail(bmThumbnail);
                }
                fileList.add(item);
            }
        }
        return fileList;
    }


}
