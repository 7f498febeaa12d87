package com.teltator.rangers.megaforce.morpher.Idea;

/**
 * One app of the more-apps feed: its name, logo address, package name and image address.
 */
public class AppInfo {

    private String name;
    private String logo;
    private String packageName;
    private String image;

    public AppInfo(String name, String logo, String packageName, String image) {
        this.name = name;
        this.logo = logo;
        this.packageName = packageName;
        this.image = image;
    }

    public String getTitle() {
        return name;
    }

    /**
     * The logo; the adapters fall back to getDefaultThumbnail when it is empty.
     */
    public String getThumbnail() {
        return logo;
    }

    public String getDefaultThumbnail() {
        return image;
    }

    public String getPackageName() {
        return packageName;
    }
}
