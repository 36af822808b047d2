package bridge;

/**
 * Marks an Open Measurement session whose verification has started; the session's handler checks
 * for it on the start and finish messages.
 */
public final class OmTracker {
}
