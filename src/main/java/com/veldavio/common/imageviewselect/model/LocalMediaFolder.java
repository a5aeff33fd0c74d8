package com.veldavio.common.imageviewselect.model;

import java.util.List;

/**
 * A folder of pictures on the device; its first picture stands for it.
 */
public class LocalMediaFolder {

    private final String name;
    private final List<LocalMedia> images;

    public LocalMediaFolder(String name, List<LocalMedia> images) {
        this.name = name;
        this.images = images;
    }

    public String getName() {
        return name;
    }

    public List<LocalMedia> getImages() {
        return images;
    }

    public int getImageNum() {
        return images.size();
    }

    public String getFirstImagePath() {
        return images.get(0).getPath();
    }
}
