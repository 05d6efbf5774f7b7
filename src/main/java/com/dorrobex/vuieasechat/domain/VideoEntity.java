/*
 * A public-field record of one video: title, file path, duration, size and ID.
 */
package com.dorrobex.vuieasechat.domain;

public class VideoEntity {
    public String title;
    public String filePath; // 文件路径
    public int duration; // 播放总时长
    public int size;
    public int ID;

}
