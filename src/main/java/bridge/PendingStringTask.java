/*
 * Runnable that writes its message to the error log when run.
 */
package bridge;

import logging.AdLog;

public final class PendingStringTask implements Runnable {
    public final String message;

    public PendingStringTask(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        AdLog.error(message);
    }
}
