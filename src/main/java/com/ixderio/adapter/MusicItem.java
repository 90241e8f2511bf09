/*
 * Holds one music row for the pickers, adding a file name and a duration.
 */
package com.ixderio.adapter;

public class MusicItem extends Item {
	private String fileName;
	private long duration;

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
}
