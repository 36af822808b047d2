/*
 * Interface for requests that can produce a copy of themselves as a Request.
 */
package app.http;

public interface Copyable {
    Request copy();
}
