/*
 * Holds one video row for the pickers. Besides the shared path, thumbnail and check mark, it
 * carries the file name, duration and byte size.
 */
package com.ixderio.adapter;

public class VideoItem extends Item {
	private String fileName;
	private long duration;
	private long size;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
