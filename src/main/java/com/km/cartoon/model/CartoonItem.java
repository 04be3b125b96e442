package com.km.cartoon.model;

/**
 * One cartoon offered by the cartoon server: its label and the URL of its image.
 */
public class CartoonItem {

    /**
     * Both are set once. The name may be empty, and CartoonRepository always gives an absolute
     * image URL.
     */
    private final String name;
    private final String imageUrl;

    public CartoonItem(String name, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
