package app.graph;

import com.facebook.e;

import java.util.concurrent.Callable;

public final class ConfigLoader implements Callable {

    /**
     * The callback argument is dropped, so call always passes null to e.e.
     */
    public ConfigLoader(e.b_2 callback) {
    }

    @Override
    public final Object call() {
        return e.e(null);
    }
}
