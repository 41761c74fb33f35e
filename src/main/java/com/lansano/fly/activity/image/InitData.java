/*
 * Picker options: multiple selection, the camera tile, a limit of nine images, and no paths
 * preselected.
 */
package com.lansano.fly.activity.image;

import java.io.Serializable;
import java.util.ArrayList;

public class InitData implements Serializable{

	public boolean mode_multi = true;//是否多选

	public boolean show_camera = true;//是否显示照相机

	public int select_count = 9;//选择图片的数量

	public ArrayList<String> selected_list = new ArrayList<String>();//默认选着
}
