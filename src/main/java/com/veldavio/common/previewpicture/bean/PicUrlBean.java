package com.veldavio.common.previewpicture.bean;

import java.io.Serializable;

/**
 * The two addresses of one picture: the large image and its thumbnail.
 */
public class PicUrlBean implements Serializable {
    public String imageBigUrl;
    public String smallImageUrl;
}
