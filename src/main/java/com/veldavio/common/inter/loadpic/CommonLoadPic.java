/*
 * Picks one of two shared, stateless loaders by a case-insensitive library name and sends each
 * loadPic call to Glide or to Fresco. The glide flag fixed at construction chooses the branch in
 * every overload. The Fresco branches cast the ImageView to SimpleDraweeView, so passing a plain
 * ImageView to the fresco loader throws ClassCastException.
 */
package com.veldavio.common.inter.loadpic;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The picture loaders by library: "glide" loads with Glide into any ImageView, "fresco" with
 * Fresco into a SimpleDraweeView (Fresco must be initialised). Any other type has none (null).
 */
public class CommonLoadPic implements LoadPicInterface {

    public static final String GLIDE = "glide";
    public static final String FRESCO = "fresco";

    private static final CommonLoadPic glideLoader = new CommonLoadPic(true);
    private static final CommonLoadPic frescoLoader = new CommonLoadPic(false);

    private final boolean glide;

    private CommonLoadPic(boolean glide) {
        this.glide = glide;
    }

    /**
     * Matching ignores case, so "Glide" also returns the Glide loader; a null or unknown type
     * returns null, and callers must check for that.
     */
    public static LoadPicInterface getInstance(String type) {
        if (GLIDE.equalsIgnoreCase(type)) {
            return glideLoader;
        } else if (FRESCO.equalsIgnoreCase(type)) {
            return frescoLoader;
        }
        return null;
    }

    @Override
    public void loadPic(Context context, String url, ImageView imageView) {
        if (glide) {
            Glide.with(context).load(url).into(imageView);
        } else {
            ((SimpleDraweeView) imageView).setImageURI(Uri.parse(url));
        }
    }

    @Override
    public void loadPic(Context context, String url, ImageView imageView, int placeResourceId) {
        if (glide) {
            Glide.with(context).load(url).placeholder(placeResourceId).into(imageView);
        } else {
            SimpleDraweeView draweeView = (SimpleDraweeView) imageView;
            // The placeholder and failure images are set on the view's hierarchy, so they remain
            // on that view for later loads into it.
            draweeView.getHierarchy().setPlaceholderImage(placeResourceId);
            draweeView.setImageURI(Uri.parse(url));
        }
    }

    @Override
    public void loadPic(Context context, String url, ImageView imageView, int placeResourceId, int errorResourceId) {
        if (glide) {
            Glide.with(context).load(url).placeholder(placeResourceId).error(errorResourceId).into(imageView);
        } else {
            SimpleDraweeView draweeView = (SimpleDraweeView) imageView;
            draweeView.getHierarchy().setPlaceholderImage(placeResourceId);
            draweeView.getHierarchy().setFailureImage(errorResourceId);
            draweeView.setImageURI(Uri.parse(url));
        }
    }
}
