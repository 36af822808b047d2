/*
 * Describes an HTTP request as a mutable builder holding a URL, method, headers, parameters, body,
 * config and attributes, with chaining methods that return a Request. It also carries start and
 * response callbacks and success and failure response handlers. It can be copied or turned into a
 * RequestResult, and DefaultArgs supplies the default-argument form of bodyText.
 */
package app.http;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import app.result.ResultSource;
import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import app.request.RequestResult;
import app.handler.ResponseHandler;

public interface Request extends Copyable {
    RequestResult asResult(ResultSource resultSource);

    Collection get(String key);

    Map getAttributes();

    RequestBody getBody();

    Headers getHeaders();

    HttpMethod getMethod();

    List getParameters();

    RequestConfig getRequestConfig();

    URL getUrl();

    Request bodyText(String body, Charset defaultConfig);

    Request onResponse(Function2 function2);

    Request onStart(Function2 function2);

    void setMethod(HttpMethod httpMethod);

    Request setBody(RequestBody requestBody);

    void setParameters(List parameters);

    void setUrl(URL url);

    Request withHeader(String key, Object value);

    Request withParam(String key, Object value);

    Request withParamPairs(Pair... pair);

    Request withParams(Map params);

    ResponseHandler getFailureHandler();

    ResponseHandler getSuccessHandler();

    @Override
    String toString();

    public static abstract class DefaultArgs {
        // Falls back to UTF-8 when bit 2 of the mask marks the charset as omitted.
        public static Request bodyTextWithDefaults(Request request, String body, Charset defaultConfig, int mask, Object marker) {
            // A non-null marker signals a super call with default arguments, which this helper
            // rejects before touching the request.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: body");
            }
            // For example, a mask of 2 replaces whatever charset was passed with UTF-8, while a
            // mask of 0 forwards the caller's charset unchanged, even if it is null.
            if ((mask & 2) != 0) {
                defaultConfig = Charsets.UTF_8;
            }
            return request.bodyText(body, defaultConfig);
        }
    }
}
