/*
 * Read-only holder for a list of museum map images, each entry carrying one image file name.
 */
package com.renlerix.narrator.data.models;

import java.util.List;

/**
 * 蓝牙导览的博物馆地图图片列表，image为文件名
 */
public class MuseumMapImg {
    private List<Image> images;

    public List<Image> getImages() {
        return images;
    }

    public static class Image {
        private String image;

        public String getImage() {
            return image;
        }
    }
}
