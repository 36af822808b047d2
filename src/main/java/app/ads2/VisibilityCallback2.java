/*
 * Receives visible-percent changes, impression and hide events from ViewabilityTracker.
 */
package app.ads2;

public interface VisibilityCallback2 {
    void setVisiblePercent(int per);
    void onImpression();
    void hide();
}
