package com.lansano.fly.widget.main;

/**
 * One tab of MainTabMenu: the icon glyph (a string resource shown by IconFont), its label and
 * whether it is the selected tab.
 */
public class TabModel {
    private int resid = 0;
    private String text = null;
    private boolean select = false;

    public TabModel(int resid, String text) {
        this.resid = resid;
        this.text = text;
    }

    public int getResid() {
        return resid;
    }

    public String getText() {
        return text;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
