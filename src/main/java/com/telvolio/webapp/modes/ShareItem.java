/*
 * Immutable value object for the four strings a share needs. Its public final fields are read
 * directly, and the constructor does no checks, so any field may be null.
 */
package com.telvolio.webapp.modes;

public class ShareItem {

    public final String title;
    public final String content;
    /* 截图文件路径 */
    public final String image;
    public final String url;

    public ShareItem(String title, String content, String image, String url) {
        this.title = title;
        this.content = content;
        this.image = image;
        this.url = url;
    }
}
