package app.graph;

import com.facebook.AccessToken;
import com.facebook.d_2;

public final class TokenRefreshTask implements Runnable {
    public final d_2 owner;

    /**
     * The callback argument is not stored, and run always passes null as the second argument.
     */
    public TokenRefreshTask(d_2 owner, AccessToken.a_2 callback) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        d_2.c(owner, null);
    }
}
