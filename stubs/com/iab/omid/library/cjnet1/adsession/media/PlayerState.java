package com.iab.omid.library.cjnet1.adsession.media;

/** Stand-in for the OM SDK player states the app uses. */
public enum PlayerState {
    COLLAPSED, EXPANDED, FULLSCREEN, MINIMIZED, NORMAL
}
