package com.iab.omid.library.cjnet1.adsession;

/** Stand-in for the OM SDK creative kinds the app uses. */
public enum CreativeType {
    HTML_DISPLAY, VIDEO
}
