/*
 * Contract for a request payload that reports its length and emptiness, encodes itself to text,
 * writes itself to a stream or to bytes, and says whether it can be reused. Wrappers.wrap adapts a
 * body into a BodyWrapper.
 */
package app.http;

import app.request.BodyWrapper;

import java.io.OutputStream;

public interface RequestBody {
    public abstract class Wrappers {
        public static BodyWrapper wrap(RequestBody body) {
            return new BodyWrapper(body);
        }
    }

    Long getLength();

    String encode(String encoding);

    boolean isEmpty();

    long writeTo(OutputStream outputStream);

    boolean isReusable();

    byte[] toByteArray();
}
