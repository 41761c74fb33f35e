/*
 * A serializable entry for one drawer item: the Activity class it opens, its label, and a resource
 * id used for the icon text.
 */
package com.lansano.fly.widget.drawer;

import android.app.Activity;

import java.io.Serializable;

public class DrawerItemModel implements Serializable {
	/**
	 * Class objects are serializable, so the whole model can travel as a Serializable extra.
	 */
	private Class<? extends Activity> targetClass = null;
	private String text = null;
	private int resid = 0;

	public DrawerItemModel(Class<? extends Activity> targetClass, String txt, int resid) {
		this.targetClass = targetClass;
		this.text = txt;
		this.resid = resid;
	}

	public Class<? extends Activity> getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(Class<? extends Activity> targetClass) {
		this.targetClass = targetClass;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getResid() {
		return resid;
	}

	public void setResid(int resid) {
		this.resid = resid;
	}

}
