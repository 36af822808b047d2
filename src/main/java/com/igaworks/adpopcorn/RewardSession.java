/*
 * A mutable holder for the pending-reward response values. Its string fields start as "" rather
 * than null, so a completion request built before any response arrives carries empty values. It
 * has no logic of its own; callers set the values and the completion requests read them back.
 */
package com.igaworks.adpopcorn;

/** The values of the last pending-reward response, which the reward completion requests send back. */
public class RewardSession {
    /**
     * Stays false until setSuccess is called, so a fresh session reads as not successful.
     */
    private boolean success;
    private int resultCode;
    private String usn = "";
    private String macInfo = "";
    private String totalReward = "";
    private String pendingResult = "";

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getUsn() {
        return usn;
    }

    public void setUsn(String usn) {
        this.usn = usn;
    }

    public String getMacInfo() {
        return macInfo;
    }

    public void setMacInfo(String macInfo) {
        this.macInfo = macInfo;
    }

    public String getTotalReward() {
        return totalReward;
    }

    public void setTotalReward(String totalReward) {
        this.totalReward = totalReward;
    }

    public String getPendingResult() {
        return pendingResult;
    }

    public void setPendingResult(String pendingResult) {
        this.pendingResult = pendingResult;
    }
}
