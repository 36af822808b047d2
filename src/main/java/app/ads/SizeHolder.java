/*
 * Mutable holder for a single float scale value that callers read and write directly.
 */
package app.ads;

public final class SizeHolder {
    public float scale;
}
