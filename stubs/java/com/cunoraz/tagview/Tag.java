/*
 * Stand-in for the TagView library's Tag, which no package registry serves: only the members that
 * Melody calls. One label of a TagView.
 */
package com.cunoraz.tagview;

public class Tag {
    public int id;
    public String text;
    public int layoutColor;

    public Tag(String text) {
        this.text = text;
    }
}
