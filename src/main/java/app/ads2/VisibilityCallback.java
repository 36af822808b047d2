/*
 * Callbacks for hide, resize and orientation-change events, the latter two taking ints.
 */
package app.ads2;

public interface VisibilityCallback {

    void hide();

    void onResize(int i);

    void onOrientationChange(int i);

}
