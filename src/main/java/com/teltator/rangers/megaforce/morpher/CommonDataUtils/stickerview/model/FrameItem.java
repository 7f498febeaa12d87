package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.model;

/**
 * One saved work, as MyWorksActivity and ImageViewsActivity page through them. Gson carries it
 * between the two screens, so path is a plain field.
 */
public class FrameItem {

    /**
     * Absolute path of the saved image file.
     */
    public String path;

    public FrameItem() {
    }

    public FrameItem(String path) {
        this.path = path;
    }
}
