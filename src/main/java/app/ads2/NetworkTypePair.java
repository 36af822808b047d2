/*
 * Immutable pair of a network category and the raw telephony type.
 */
package app.ads2;

public final class NetworkTypePair {
    public final int category;
    public final int rawType;

    public NetworkTypePair(int category, int rawType) {
        this.category = category;
        this.rawType = rawType;
    }
}
