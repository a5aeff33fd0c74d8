/*
 * Holds one picture's file path, fixed at construction; Serializable so it can be written into a
 * Bundle or Intent.
 */
package com.veldavio.common.imageviewselect.model;

import java.io.Serializable;

/**
 * One picture on the device.
 */
public class LocalMedia implements Serializable {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
