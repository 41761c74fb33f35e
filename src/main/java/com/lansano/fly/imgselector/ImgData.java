package com.lansano.fly.imgselector;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Options of the image selector, passed as the "data" extra. Defaults apply when absent.
 */
public class ImgData implements Serializable {

	public boolean mode_multi = true;// 是否多选

	public boolean show_camera = true;// 是否显示照相机

	public int select_count = 9;// 最多选择图片的数量

	public ArrayList<String> selected_list = new ArrayList<String>();// 默认已选
}
