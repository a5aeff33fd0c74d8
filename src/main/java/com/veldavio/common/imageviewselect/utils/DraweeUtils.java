/*
 * Loads an image into a Fresco SimpleDraweeView with a resize hint, so the bitmap is decoded near
 * the view's size rather than the source's.
 */
package com.veldavio.common.imageviewselect.utils;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class DraweeUtils {

    /**
     * Shows the picture decoded down to about width x height pixels, which keeps thumbnails cheap.
     */
    public static void showThumb(Uri uri, SimpleDraweeView draweeView, int width, int height) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        // Handing over the old controller lets Fresco reuse it for the new request, which helps
        // when the view is rebound while a list scrolls.
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .build());
    }
}
