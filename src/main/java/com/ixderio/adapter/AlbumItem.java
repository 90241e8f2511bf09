/*
 * Holds one album row for the photo and video album lists, which AlbumListAdapter reads through
 * its getters to fill the cover, name and count views.
 */
package com.ixderio.adapter;

import android.graphics.Bitmap;

/**
 * One folder of photos or videos: its bucket, name, count as shown ("(12)") and cover.
 */
public class AlbumItem {
	private String bucketId;
	private String albumName;
	/**
	 * Kept as ready-made display text, so the adapter sets it on its view as it is, with no
	 * formatting of its own.
	 */
	private String albumImageCount;
	private String albumImageView;
	/**
	 * Shown as the row's cover image.
	 */
	private Bitmap thumbnail;
	private String type;

	public String getBucketId() {
		return bucketId;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumImageCount() {
		return albumImageCount;
	}

	public void setAlbumImageCount(String albumImageCount) {
		this.albumImageCount = albumImageCount;
	}

	public void setAlbumImageView(String albumImageView) {
		this.albumImageView = albumImageView;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setType(String type) {
		this.type = type;
	}
}
