/* Stand-in for the fisheye rendering library (native renderer, not available): the choices it offers. */
package com.zrk.fisheye.render;

public class FishEyeRender {
    public enum CameraType { NORMAL, FISHEYE }

    public enum DisplayScene { CEILING, WALL, DESKTOP }
}
