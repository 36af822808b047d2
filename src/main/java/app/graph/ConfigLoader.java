package app.graph;

import com.facebook.e;

import java.util.concurrent.Callable;

public final class ConfigLoader implements Callable {

    private final e.b_2 callback;

    /**
     * The callback argument is kept and passed to e.e when call runs.
     */
    public ConfigLoader(e.b_2 callback) {
        this.callback = callback;
    }

    @Override
    public final Object call() {
        return e.e(callback);
    }
}
