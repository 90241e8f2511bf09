/*
 * Lists the entries of the app's receive directory, newest modified first, each with an icon
 * picked for a folder or by file extension. Tapping an entry opens a chooser with both edit and
 * view intents for that file, using its detected MIME type. Only the top level of the directory is
 * listed.
 */
package com.ixderio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelsanor.R;
import com.ixderio.adapter.FileItem;
import com.ixderio.adapter.ReceivedFilesAdapter;
import com.ixderio.app.AppContext;
import com.ixderio.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class ReceivedFilesActivity extends Activity {

	private List<FileItem> mFileList = new ArrayList<>();
	private ReceivedFilesAdapter mFileAdapter;
	private ListView mFileListView;
	/**
	 * Field initializers run when the activity is constructed, so AppContext must already hold the
	 * receive path before onCreate.
	 */
	private String ROOT_PATH = AppContext.getInstance().getReceiveDir();
	private String mCurrentPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_received_files);

		mFileListView = (ListView) findViewById(R.id.list_files);

		mCurrentPath = ROOT_PATH;
		File rootFile = new File(mCurrentPath);
		mFileList = getFileList(rootFile);
		mFileAdapter = new ReceivedFilesAdapter(this, mFileList);
		mFileListView.setAdapter(mFileAdapter);
		mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is an index into mFileList, the same list the adapter shows.
				FileItem item = mFileList.get(position);
			    
				File file = new File(item.getFilePath());
				// Creates a plain file URI from the stored path.
				Uri uri = Uri.fromFile(file);

				String type = FileUtils.getMimeType(file);
				Intent view_intent = new Intent(Intent.ACTION_VIEW);
				Intent edit_intent = new Intent(Intent.ACTION_EDIT);
				view_intent.setDataAndType(uri, type);
				edit_intent.setDataAndType(uri, type);

				// The chooser wraps the edit intent, and the view intent is added as an extra
				// first choice, so apps that only view the file also appear.
				Intent chooser = Intent.createChooser(edit_intent,"Open in...");
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ view_intent });

				startActivity(chooser);

			}

		});
		
	}

	public List<FileItem> getFileList(File dir) {
		List<FileItem> fileList = new ArrayList<>();
		// listFiles returns null when the path is missing, is not a directory or cannot be read,
		// and that case gives an empty list.
		File files[] = dir.listFiles();
		if (files == null) {
			return fileList;
		}
		
		// Sorts by last-modified time in reverse, so the newest entry is first.
		Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
		Bitmap bmp;
		for (File f : files) {

			FileItem item = new FileItem();
			item.setFileName(f.getName());
			item.setFilePath(f.getPath());
			item.setSize(f.length());
			// Both flags are stored, since an entry can be neither a directory nor a regular file.
			item.setDirectory(f.isDirectory());
			item.setFile(f.isFile());

			if (f.isDirectory()) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.folder);
			} else {
				String filename = f.getName();
				// Takes the text after the last dot, so "report.final.PDF" gives "PDF", which
				// matches pdf because the checks ignore case. A name with no dot gives -1 + 1 = 0,
				// so the whole name becomes the extension.
				String ext = filename.substring(filename.lastIndexOf(".") + 1);
				// Generic icon for any extension not matched below, including names with no dot.
				int icon_id = R.drawable.file;
			   
				if (ext.equalsIgnoreCase("pdf"))
					icon_id = R.drawable.pdf;
				else if (ext.equalsIgnoreCase("txt"))

					icon_id = R.drawable.text;
				else if (ext.equalsIgnoreCase("zip") || ext.equalsIgnoreCase("rar") || ext.equalsIgnoreCase("7z"))
					icon_id = R.drawable.zip;
				else if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pot") || ext.equalsIgnoreCase("pps") 
						|| ext.equalsIgnoreCase("pptx") || ext.equalsIgnoreCase("ppsx") || ext.equalsIgnoreCase("sldx")
						|| ext.equalsIgnoreCase("potx"))
					icon_id = R.drawable.ppt;
				else if (ext.equalsIgnoreCase("psd"))
					icon_id = R.drawable.psd;
				else if (ext.equalsIgnoreCase("ai"))
					icon_id = R.drawable.ai;
				else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx") || ext.equalsIgnoreCase("docm") 
						|| ext.equalsIgnoreCase("dotx") || ext.equalsIgnoreCase("dotm") ||ext.equalsIgnoreCase("docb"))
					icon_id = R.drawable.doc;
				else if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlt") || ext.equalsIgnoreCase("xlm")
						|| ext.equalsIgnoreCase("xlsx") || ext.equalsIgnoreCase("xltx") || ext.equalsIgnoreCase("xlsm"))
					icon_id = R.drawable.excel;
				else if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("wma"))
					icon_id = R.drawable.music;
			    else if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png") 
			    		|| ext.equalsIgnoreCase("JPG") || ext.equalsIgnoreCase("gif"))
					icon_id = R.drawable.image;
				else if (ext.equalsIgnoreCase("avi") || ext.equalsIgnoreCase("wmv") || ext.equalsIgnoreCase("mpg") 
						|| ext.equalsIgnoreCase("mp4"))
					icon_id = R.drawable.video;

				// Each file decodes its own bitmap from resources; nothing is cached between
				// entries.
				bmp = BitmapFactory.decodeResource(getResources(), icon_id);
			}

			item.setThumbnail(bmp);
			
			fileList.add(item);
		}
		return fileList;
	}

}
