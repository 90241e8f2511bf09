/*
 * Asks the media scanner to scan each entry in the receive directory once the scanner connects,
 * counting completions and disconnecting after the last. setScanner must be given the
 * MediaScannerConnection before it connects, because both callbacks use that field.
 */
package com.ixderio.service;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.ixderio.app.AppContext;

import java.io.File;

public class MyMediaScannerConnectionClient implements
		MediaScannerConnection.MediaScannerConnectionClient {
	private MediaScannerConnection mScanner;
	private File mScanDir;
	/**
	 * Scans not yet completed; set to the number of entries when scanning starts.
	 */
	private int mPending;
	public MyMediaScannerConnectionClient(){
		super();
		mScanDir = new File(AppContext.getInstance().getReceiveDir()); 
	}
	@Override
	public void onMediaScannerConnected() {
		File[] files = mScanDir.listFiles();
		// For an empty or unreadable directory no scan starts, so the connection is left as it is.
		if (files != null && files.length > 0) {
			mPending = files.length;
			for (File file : files) {
				String path = file.getAbsolutePath();
				mScanner.scanFile(path, null);
			}
		} else {
			return;
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Disconnects once the last file is scanned; the scans run one after another.
		if (--mPending == 0) {
			mScanner.disconnect();
			mScanner = null;
		}
	}
	
	public void setScanner(MediaScannerConnection mScanner) {
		this.mScanner = mScanner;
	}

}
