package com.iab.omid.library.cjnet1.adsession;

/** Stand-in for the OM SDK session error kinds the app uses. */
public enum ErrorType {
    GENERIC
}
