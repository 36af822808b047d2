/*
 * An immutable width and height pair; StyleConfig stores these under its size keys and returns 0
 * by 0 for unknown ones.
 */
package com.igaworks.adpopcorn.style;

/** A width and a height, in dp. */
public class APSize {
    private final int width;
    private final int height;

    public APSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
