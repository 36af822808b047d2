package client;

import logging.AdLog;

/**
 * A connection of the waterfall client to one further ad source.
 */
public final class ClientConnection {
    public final String source;

    public ClientConnection(String source) {
        this.source = source;
    }

    public void send(String command, Object payload) {
        AdLog.debug("client " + source + " : " + command + " " + payload);
    }

    /** Asks this source for an ad. */
    public void request() {
        send("request", null);
    }
}
