package com.ixderio.adapter;

import android.graphics.Bitmap;

/**
 * What every row of the pickers holds: the file, its thumbnail and whether it is selected.
 */
abstract class Item {
	private String filePath;
	private Bitmap thumbnail;
	private boolean checked;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
