package com.meverage.sdk.model;

/**
 * Stand-in for the ad SDK's verification model (outside code, not served): one Open Measurement
 * verification script as the ad response names it.
 */
public class VerificationData {
    public String vendor;
    public String parameters;
    public String apiFramework;
    public String url;
}
