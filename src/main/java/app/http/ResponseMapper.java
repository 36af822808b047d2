package app.http;

public interface ResponseMapper {
    /**
     * Turns a Response into an arbitrary result object; the return type is unchecked.
     */
    Object map(Response response);
}
