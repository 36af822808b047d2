package app.graph;

import com.facebook.GraphRequest;
import com.facebook.h_2;

public final class GraphCallbackAdapter implements GraphRequest.b_2 {

    private final GraphRequest.d_2 callback;

    /**
     * The constructor argument is kept, and each response is forwarded with it as the first
     * argument.
     */
    public GraphCallbackAdapter(GraphRequest.d_2 initCallback) {
        this.callback = initCallback;
    }

    @Override
    public final void a(h_2 response) {
        GraphRequest.c_2.b(callback, response);
    }
}
