/*
 * Forwards picture-loading calls to a loader chosen by a type string. getInstance must run first:
 * it rejects an empty type, asks CommonLoadPic for the matching implementation, stores it in a
 * static field and returns it. Each loadPic overload then delegates to that stored loader, or
 * throws CustomerException if it is null.
 */
package com.veldavio.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.veldavio.common.exception.CustomerException;
import com.veldavio.common.inter.loadpic.CommonLoadPic;
import com.veldavio.common.inter.loadpic.LoadPicInterface;

/**
 * @描述: 给图片加载库动态代理，使于引入多种图片加载框架
 */
public class LoadPicUtil implements LoadPicInterface {

    /**
     * Holds the loader from the latest getInstance call; each call replaces it, so switching type
     * affects every LoadPicUtil.
     */
    private static LoadPicInterface loadPicUtil;

    /**
     * @描述：根据图片加载框架类型获取对应的加载实现
     */
    public static LoadPicInterface getInstance(String type) {
        // An empty type throws before CommonLoadPic is asked, leaving the previously stored loader
        // in place.
        if (StringUtil.isEmpty(type))
            throw new CustomerException("图片加载框架类型不能为空");
        else {
            // If CommonLoadPic yields null for the type, the field becomes null and later loadPic
            // calls throw.
            loadPicUtil = CommonLoadPic.getInstance(type);
            return loadPicUtil;
        }
    }

    /**
     * @描述: 给图片加载框架加载图片，供外部使用
     */
    @Override
    public void loadPic(Context context, String url, ImageView imageView) {
        // Null here means getInstance was never called or found no loader.
        if (loadPicUtil == null)
            throw new CustomerException("图片加载框架类型不正确，应为glide或者fresco");
        else
            loadPicUtil.loadPic(context, url, imageView);
    }

    /**
     * Same delegation, passing the placeholder resource id through unchanged.
     */
    @Override
    public void loadPic(Context context, String url, ImageView imageView, int placeResourceId) {
        if (loadPicUtil == null)
            throw new CustomerException("图片加载框架类型不正确，应为glide或者fresco");
        else
            loadPicUtil.loadPic(context, url, imageView, placeResourceId);
    }

    /**
     * Same delegation, also passing the error resource id through unchanged.
     */
    @Override
    public void loadPic(Context context, String url, ImageView imageView, int placeResourceId, int errorResourceId) {
        if (loadPicUtil == null)
            throw new CustomerException("图片加载框架类型不正确，应为glide或者fresco");
        else
            loadPicUtil.loadPic(context, url, imageView, placeResourceId, errorResourceId);
    }
}
