package com.iab.omid.library.cjnet1.adsession;

/** Stand-in for the OM SDK impression kinds the app uses. */
public enum ImpressionType {
    BEGIN_TO_RENDER
}
