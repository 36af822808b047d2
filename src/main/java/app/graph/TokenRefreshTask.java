package app.graph;

import com.facebook.AccessToken;
import com.facebook.d_2;

public final class TokenRefreshTask implements Runnable {
    public final d_2 owner;
    private final AccessToken.a_2 callback;

    /**
     * The callback argument is stored, and run passes it as the second argument.
     */
    public TokenRefreshTask(d_2 owner, AccessToken.a_2 callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        d_2.c(owner, callback);
    }
}
