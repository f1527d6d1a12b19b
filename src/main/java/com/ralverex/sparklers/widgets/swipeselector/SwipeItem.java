package com.ralverex.sparklers.widgets.swipeselector;

/**
 * One page of a {@link SwipeSelector}: a value, a title, a description and an optional image URL.
 */
public class SwipeItem {
    public final Object value;
    public final String title;
    public final String description;
    public final String imageUrl;

    public SwipeItem(Object value, String title, String description) {
        this(value, title, description, null);
    }

    public SwipeItem(Object value, String title, String description, String imageUrl) {
        this.value = value;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }
}
