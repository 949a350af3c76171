/*
 * Holds one style entry as a plain mutable bean, with an int style, a display name and an image
 * URL, all set through setters with no checks.
 */
package com.calrovia.component.devicemanager.bean;

/**
 * One dial style a product offers.
 */
public class PdctProertyValue {

    /**
     * Reads 0 until setStyle is called.
     */
    private int style;
    private String name;
    private String imgUrl;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
