/*
 * Holds one photo row for the pickers, adding a display name.
 */
package com.ixderio.adapter;

public class PhotoItem extends Item {
	private String displayName;

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
