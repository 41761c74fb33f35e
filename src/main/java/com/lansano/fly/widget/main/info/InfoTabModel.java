/*
 * Holds one tab of a tab strip: its label and the info type it stands for. Being Serializable, it
 * can be put into an Intent or Bundle as an extra.
 */
package com.lansano.fly.widget.main.info;

import java.io.Serializable;

/**
 * 标签条的一个标签：显示的文字和资讯列表的类型
 */
public class InfoTabModel implements Serializable {

    private String text;    //标签文字
    private String type;    //资讯类型

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }
}
