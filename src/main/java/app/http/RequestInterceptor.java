/*
 * Interface that turns a Request into a Response and may throw FuelError or
 * IllegalAccessException. Its nested RequestObserver hears about each request, connection and IO
 * error, and can substitute the response input stream through wrapStream.
 */
package app.http;

import com.github.kittinunf.fuel.core.FuelError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public interface RequestInterceptor {
    Response intercept(Request request) throws FuelError, IllegalAccessException;

    public interface RequestObserver {
        void onConnect(HttpURLConnection connection, Request request);

        void onError(Request request, IOException exception);

        void onRequest(Request request);

        InputStream wrapStream(Request request, InputStream inputStream);
    }
}
