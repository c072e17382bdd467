/*
 * Immutable holder for one promoted app from the more-apps feed: the constructor sets every field
 * once and the getters only read them, since nothing in the class assigns a field again.
 */
package com.ixdevex.moreappslib.models;

/**
 * One entry of the more-apps feed. Every value is kept as the feed's text.
 */
public class MoreApp {

    private String id;
    private String image;
    private String name;
    private String description;
    /**
     * Kept unparsed, so any formatting or numeric use is up to the screen that shows it.
     */
    private String rating;
    private String totalRatings;
    private String downloads;
    private String link;
    private String button;
    private String packageName;

    /**
     * All ten parameters are Strings, so arguments passed in the wrong order still compile;
     * callers must follow this exact order, which the assignments below mirror.
     */
    public MoreApp(String id, String image, String name, String description, String rating,
                   String totalRatings, String downloads, String link, String button,
                   String packageName) {
        this.id = id;
        this.image = image;
        this.name = name;
        this.description = description;
        this.rating = rating;
        this.totalRatings = totalRatings;
        this.downloads = downloads;
        this.link = link;
        this.button = button;
        this.packageName = packageName;
    }

    /**
     * The image URL, loaded by Glide.
     */
    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getRating() {
        return rating;
    }

    public String getTotalRatings() {
        return totalRatings;
    }

    public String getDownloads() {
        return downloads;
    }

    /**
     * The address opened when the app is tapped.
     */
    public String getLink() {
        return link;
    }

    /**
     * The download button's label.
     */
    public String getButton() {
        return button;
    }
}
