package com.veldavio.common.inter.loadpic;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads a picture (URL or path) into an ImageView, optionally with a placeholder and an error
 * image (drawable resource ids).
 */
public interface LoadPicInterface {

    void loadPic(Context context, String url, ImageView imageView);

    void loadPic(Context context, String url, ImageView imageView, int placeResourceId);

    void loadPic(Context context, String url, ImageView imageView, int placeResourceId, int errorResourceId);
}
