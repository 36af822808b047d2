/*
 * Opens a session for a request and URL, returning a listener for progress and completion.
 */
package app.session;

public interface SessionFactory {

	  SessionListener open(Request request, String url, String session);

    interface SessionListener {
      void onProgress(int received, long elapsed);
      void onComplete();
    }
}
