/*
 * Sink interface for writing chars, keys, long values and strings one at a time.
 */
package app.codec;

public interface ValueWriter {
    void writeChar(char c);

    void writeKey(String str);

    void writeLong(long value);

    void writeString(String str);
}
