/*
 * Read-only view of a player's status: a state code, a retry count and boolean flags for its
 * lifecycle and visibility. It has a nested listener for buffering, progress, position, state,
 * visibility, start, pause, stop and error events. Every callback receives the PlayerState2 that
 * raised it, so one listener can serve several players and query the sender's flags when notified.
 */
package app.ads;

public interface PlayerState2 {
    int getRetryCount();

    int getState();

    boolean isFinish();

    boolean isOpen();

    boolean isPause();

    boolean isPlaying();

    boolean isPrepared();

    boolean isVisible();

    public interface PlayerListener {
        void onBufferEnd(PlayerState2 controller);

        void onBufferStart(PlayerState2 controller);

        void onError(PlayerState2 controller, com.bykv.vk.openvk.shy.shy.shy.vve.a_2 error);

        void onPause(PlayerState2 controller);

        void onPositionChanged(PlayerState2 controller, long position);

        void onProgress(PlayerState2 controller, int current);

        void onProgressRange(PlayerState2 controller, int min, int max);

        void onProgressRangeWithDuration(PlayerState2 controller, int min, int max, int duration);

        void onProgressUpdate(PlayerState2 controller, long current, long duration);

        void onStart(PlayerState2 controller);

        void onStateChanged(PlayerState2 controller, int state);

        void onStop(PlayerState2 controller);

        void onViewVisibility(PlayerState2 controller, boolean visible);
    }
}
