/*
 * Serializable, so every type reachable from adwall must also be Serializable, or serializing the
 * layout fails.
 */
package com.tnkfactory.ad;

import com.tnkfactory.ad.reward.TnkAdWallLayout;

import java.io.Serializable;

/** The look of the offer wall, passed to its activity whole. */
public class TnkLayout implements Serializable {
    /** List images: none (icons only). */
    public static final int IMAGE_NONE = 0;

    public TnkAdWallLayout adwall = new TnkAdWallLayout();
}
