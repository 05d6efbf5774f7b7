/*
 * Holds an int id and a path; the empty constructor leaves them 0 and null.
 */
package com.dorrobex.UIChatField.utils;

public class ThumbnailInfo {
    public int imageId;
    public String imagePath;

    public ThumbnailInfo() {
    }
}
