/*
 * Looks up CampaignCache's index-to-char and char-to-byte tables, returning zero instead when the
 * index is 117 or more or the char is '~' or above.
 */
package app.codec;

public abstract class CharTables {
    public static final char charForIndex(int index) {
        if (index < 117) {
            return CampaignCache.indexToChar[index];
        }
        return (char) 0;
    }

    public static final byte byteForChar(char c) {
        if (c < '~') {
            return CampaignCache.charToByte[c];
        }
        return (byte) 0;
    }
}
