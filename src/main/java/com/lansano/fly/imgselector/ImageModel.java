/*
 * Serializable record of one image's path, name, timestamp and selection flag. The path-only
 * constructor starts selected, while the full one starts unselected. Two models are equal when
 * their paths match ignoring case, and hashCode folds case per character so that equal paths hash
 * alike.
 */
package com.lansano.fly.imgselector;

import java.io.Serializable;

public class ImageModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;

	public long time;

	public String path;

	public boolean isSelected = false;

	public ImageModel(String path) {
		this.path = path;
		this.isSelected = true;
	}

	public ImageModel(String path, String name, long time) {
		this.path = path;
		this.name = name;
		this.time = time;
		this.isSelected = false;
	}

	@Override
	public boolean equals(Object o) {
		try {
			ImageModel other = (ImageModel) o;
			return this.path.equalsIgnoreCase(other.path);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Case-folded per char as equalsIgnoreCase compares, so equal paths hash alike.
		int h = 0;
		for (int i = 0; path != null && i < path.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
		}
		return h;
	}
}
