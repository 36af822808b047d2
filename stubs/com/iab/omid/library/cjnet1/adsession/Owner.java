package com.iab.omid.library.cjnet1.adsession;

/** Stand-in for the OM SDK event owner kinds the app uses. */
public enum Owner {
    NATIVE, JAVASCRIPT, NONE
}
