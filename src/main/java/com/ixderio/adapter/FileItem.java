/*
 * Holds one row of the received files list for ReceivedFilesAdapter. It adds a name, a byte size
 * and flags saying whether the entry is a file or a directory.
 */
package com.ixderio.adapter;

public class FileItem extends Item {
	private String fileName;
	private long size;
	private boolean directory;
	/**
	 * The adapter shows the size only while this is true.
	 */
	private boolean file;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public boolean isFile() {
		return file;
	}

	public void setFile(boolean file) {
		this.file = file;
	}
}
