package com.alvalix.model;

import android.graphics.Bitmap;

/**
 * One tile of the media grid. Item types: 0 take photo, 1 record video, 2 image, 3 video.
 * Sorting puts the newest dateModified first; the reserved tiles use values near
 * Integer.MAX_VALUE so they lead. Duration is in ms.
 */
public class GalleryItem implements Comparable<GalleryItem> {

    private Bitmap bitmap;
    private String path;
    private int itemType;
    private int dateModified;
    private int duration;
    private String title;
    private boolean selected;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getDateModified() {
        return dateModified;
    }

    public void setDateModified(int dateModified) {
        this.dateModified = dateModified;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(GalleryItem another) {
        return Integer.compare(another.dateModified, dateModified);
    }
}
