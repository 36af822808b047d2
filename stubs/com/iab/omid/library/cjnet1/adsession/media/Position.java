package com.iab.omid.library.cjnet1.adsession.media;

/** Stand-in for the OM SDK ad positions. */
public enum Position {
    PREROLL, MIDROLL, POSTROLL, STANDALONE
}
