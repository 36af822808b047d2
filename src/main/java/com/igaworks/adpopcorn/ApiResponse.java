/*
 * A mutable result holder: setters fill it as a request completes, and listeners read it through
 * getters. Several getters have other names than their setters: getRequestParam reads setParam,
 * getRequestTag reads setExtraInfo, and isPackageInstalled reads setInstalled.
 */
package com.igaworks.adpopcorn;

/**
 * What ApNetworkController hands a listener for one request: the body ("" when the request failed),
 * whether it timed out, whether a package lookup found the package, and the values the request
 * carried back (a GET's extra parameter, a client-reward request's transaction id).
 */
public class ApiResponse {
    /**
     * Starts as "", and setResponseBody maps null to "", so getBody never returns null.
     */
    private String body = "";
    private boolean timeout;
    private boolean installed;
    /**
     * param and extraInfo stay null until they are set.
     */
    private String param;
    private String extraInfo;

    public void setResponseBody(String body) {
        this.body = body == null ? "" : body;
    }

    public String getBody() {
        return body;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isPackageInstalled() {
        return installed;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getRequestParam() {
        return param;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getRequestTag() {
        return extraInfo;
    }
}
