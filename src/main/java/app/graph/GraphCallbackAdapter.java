package app.graph;

import com.facebook.GraphRequest;
import com.facebook.h_2;

public final class GraphCallbackAdapter implements GraphRequest.b_2 {

    /**
     * The constructor argument is unused, and each response is forwarded with a null first
     * argument.
     */
    public GraphCallbackAdapter(GraphRequest.d_2 initCallback) {
    }

    @Override
    public final void a(h_2 response) {
        GraphRequest.c_2.b(null, response);
    }
}
