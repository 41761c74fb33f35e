/*
 * Describes one image by its path, name and time, together with a selection flag that the grid
 * reads and writes. Two models are equal when their paths match without regard to case.
 */
package com.lansano.fly.activity.image;

import java.io.Serializable;

public class ImageModel implements Serializable{
	private static final long serialVersionUID = 1L;

	public boolean isSelected = false;

	public String path;

	public String name;

	public long time;

	/**
	 * A model built from a path alone starts out selected. The three-argument constructor starts
	 * unselected.
	 */
	public ImageModel(String _path){
		this.path = _path;
		this.isSelected = true;
	}


	public ImageModel(String _path ,String name,long time){
		this.path = _path;
		this.name = name;
		this.time = time;
		isSelected = false;
	}


	@Override
	public boolean equals(Object o) {
		try{
			ImageModel other = (ImageModel)o;
			return this.path.equalsIgnoreCase(other.path);
		}catch(ClassCastException e){
			e.printStackTrace();
		}
		return super.equals(o);
	}
}
