/*
 * Converts a Fuel Response into an arbitrary result object.
 */
package app.http;

import com.github.kittinunf.fuel.core.Response;

public interface ResponseMapper {
    Object map(Response response);
}
