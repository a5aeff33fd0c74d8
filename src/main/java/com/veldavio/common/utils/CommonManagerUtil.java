/*
 * Sets up app image loading: initFresco builds an OkHttp-backed Fresco pipeline with a size-capped
 * disk cache, and both init methods record under the preference key isGlide which loader was
 * chosen.
 */
package com.veldavio.common.utils;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;

import okhttp3.OkHttpClient;

public class CommonManagerUtil {

    private static CommonManagerUtil commonManagerUtil;

    /**
     * Creates the shared instance lazily on the first call and returns the same one afterwards.
     */
    public static CommonManagerUtil getInstance() {
        if (commonManagerUtil == null)
            commonManagerUtil = new CommonManagerUtil();
        return commonManagerUtil;
    }

    /**
     * 初始化Fresco
     *
     * @param context
     */
    public static void initFresco(Context context,long diskCacheSize) {
        // The disk cache lives in a fresco_cache folder under FileUtil's cache directory, capped
        // at diskCacheSize bytes.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(new File(FileUtil.getCacheDir(context)))
                .setBaseDirectoryName("fresco_cache")
                .setMaxCacheSize(diskCacheSize)
                .build();
        // Downsampling lets the pipeline decode large images at a reduced size.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(context, new OkHttpClient())
                .setMainDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(context, config);
        // Records that Fresco, not Glide, is the active loader.
        PreferenceManager.getInstance().putBoolean("isGlide", false);
    }

    public static void initGlide(Context context) {
        // Only writes the flag; no Glide setup happens here.
        PreferenceManager.getInstance().putBoolean("isGlide", true);
    }
}
