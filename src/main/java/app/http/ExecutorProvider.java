/*
 * Abstraction for obtaining an Executor, letting callers choose how tasks are run.
 */
package app.http;

import java.util.concurrent.Executor;

public interface ExecutorProvider {
    Executor getExecutor();
}
