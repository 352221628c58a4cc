/*
 * Holds one tab's title, a Class and an int image value, set by the constructor and changeable
 * through setters.
 */
package com.torvirex.mw_hongbei.domain;

public class TabItem{
    private String tabTitle;
    private Class tabClass;
    private int tabImg;

    public TabItem(String tabTitle, Class tabClass, int tabImg){
        this.tabTitle = tabTitle;
        this.tabClass = tabClass;
        this.tabImg = tabImg;
    }

    public Class getTabClass() {
        return tabClass;
    }

    public void setTabClass(Class tabClass) {
        this.tabClass = tabClass;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    public int getTabImg() {
        return tabImg;
    }

    public void setTabImg(int tabImg) {
        this.tabImg = tabImg;
    }
}
