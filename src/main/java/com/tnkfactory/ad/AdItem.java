/*
 * Subclasses implement both methods; no state or listener is held here.
 */
package com.tnkfactory.ad;

/** An ad that is loaded and then shown; results go to its listener. */
public abstract class AdItem {
    public abstract void load();

    public abstract void show();
}
