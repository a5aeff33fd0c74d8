/*
 * Serializable holder pairing a rectangle (x, y, width, height) with a small and a big image URL.
 */
package com.veldavio.common.previewpicture.bean;

import java.io.Serializable;

public class PicDataBean implements Serializable {
    public int x, y, width, height;

    public String smallImageUrl;
    public String imageBigUrl;

    /**
     * Copies both URLs from picUrlBean and leaves the rectangle unchanged.
     */
    public void setUrl(PicUrlBean picUrlBean) {
        this.imageBigUrl = picUrlBean.imageBigUrl;
        this.smallImageUrl = picUrlBean.smallImageUrl;
    }

}
