package com.tnkfactory.ad;

/** Why an ad could not be loaded or shown. */
public class AdError {
}
