/*
 * send writes the command and payload to the debug log, and request passes the "request" command
 * with a null payload to it.
 */
package client;

import logging.AdLog;

/**
 * A connection of the waterfall client to one further ad source.
 */
public final class ClientConnection {
    public void send(String command, Object payload) {
        AdLog.debug("client : " + command + " " + payload);
    }

    /** Asks this source for an ad. */
    public void request() {
        send("request", null);
    }
}
