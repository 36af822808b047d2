/*
 * Keeps the waterfall position in offset and length. shouldRequestNext decides whether to go on,
 * and getNext advances offset before handing back the one shared connection.
 */
package client;

import android.content.Context;

import org.json.JSONObject;

/**
 * Waterfall client of one ad: after a result it tells whether the next ad source is to be asked.
 * It asks only while a connection is open and sources remain (offset below length); the app opens
 * none, so every result goes to the listener.
 */
public final class ClientController {
    public boolean initialized;
    public ClientConnection connection;
    public boolean connected;
    public Object callback;
    public int offset;
    public int length;

    public ClientController(Context context) {
    }

    public boolean shouldRequestNext(String type, String code, JSONObject result) {
        // A "200" code ends the waterfall even when sources remain; otherwise every flag must
        // hold, so offset 2 of length 3 with code "500" asks again.
        return initialized && connected && connection != null && offset < length && !"200".equals(code);
    }

    /** The connection that serves the next source, or the house ad. */
    public ClientConnection getNext(boolean isHouse) {
        // A house ad jumps offset to length, so the next shouldRequestNext is false; any other ad
        // moves one source on.
        offset = isHouse ? length : offset + 1;
        return connection;
    }
}
