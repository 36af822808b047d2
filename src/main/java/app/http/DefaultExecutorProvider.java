/*
 * Supplies the DirectExecutor singleton, so any task handed to its executor runs immediately on
 * the calling thread.
 */
package app.http;

import java.util.concurrent.Executor;

public final class DefaultExecutorProvider implements ExecutorProvider {
    private Executor executor = DirectExecutor.INSTANCE;

    @Override
    public Executor getExecutor() {
        return this.executor;
    }
}
