package com.mmc.man.data;

/**
 * Stand-in for the ad SDK's data model (outside code, not served). It keeps the SDK's short member
 * names, which the app calls, and only those members: the ad slot (publisher, media, section), the
 * ad kind, its size and display options, and what the ad response sets on it.
 */
public class AdData {
    private String apiModule = "";
    private String adNo = "1";
    private int publisher;
    private int media;
    private int section;
    private String storeUrl = "";
    private String appId = "";
    private String appName = "";
    private int width;
    private int height;
    /** "0" lets the SDK size an interstitial to the screen. */
    private String sdkSize = "1";
    private String manualShow = "0";
    private String popupType = "0";
    private int duration;
    private String isSkip = "0";
    private int skipOffset;

    /** Sets the slot: module, ad kind ("1" banner, "2" interstitial, "3" inline, "4" video), ids, app and size. */
    public void S(String apiModule, String adNo, int publisher, int media, int section, String storeUrl, String appId, String appName, int width, int height) {
        this.apiModule = apiModule;
        this.adNo = adNo;
        this.publisher = publisher;
        this.media = media;
        this.section = section;
        this.storeUrl = storeUrl;
        this.appId = appId;
        this.appName = appName;
        this.width = width;
        this.height = height;
    }

    public void P(String sdkSize) {
        this.sdkSize = sdkSize;
    }

    public void Y(String manualShow) {
        this.manualShow = manualShow;
    }

    public void a0(String popupType) {
        this.popupType = popupType;
    }

    public void V(int width) {
        this.width = width;
    }

    public void U(int height) {
        this.height = height;
    }

    public void X(int duration) {
        this.duration = duration;
    }

    public void Z(String isSkip) {
        this.isSkip = isSkip;
    }

    public void b0(int skipOffset) {
        this.skipOffset = skipOffset;
    }

    /** The ad id: the section of the slot. */
    public String q() {
        return String.valueOf(section);
    }

    public String getAdId() {
        return q();
    }

    public String c() {
        return adNo;
    }

    public String u() {
        return sdkSize;
    }

    /** Banner height fixed by the SDK: never, the page sizes it. */
    public String t() {
        return "0";
    }

    /** Request type: "ad_plus" sends a JSON body; every other value sends query parameters. */
    public String E() {
        return "";
    }

    public String B() {
        return "real";
    }

    public String d() {
        return apiModule;
    }

    public String C() {
        return "0";
    }

    public int b() {
        return width;
    }

    public int a() {
        return height;
    }

    public String e() {
        return appId;
    }

    public String g() {
        return appName;
    }

    /** Close button: "-1" leaves it to the ad kind. */
    public String s() {
        return "-1";
    }

    /** Whether the slot may request ads on this device. */
    public boolean T() {
        return true;
    }

    public String Q() {
        return popupType;
    }

    public String getPopupType() {
        return popupType;
    }

    public String getManualShow() {
        return manualShow;
    }

    // MRAID support flags: sms, tel, calendar, storePicture, inline video
    public String G() {
        return "1";
    }

    public String K() {
        return "1";
    }

    public String j() {
        return "1";
    }

    public String I() {
        return "1";
    }

    public String r() {
        return "1";
    }

    // video options: auto play, auto replay, click full area, muted, sound, click and skip buttons, element mode
    public String h() {
        return "1";
    }

    public String i() {
        return "0";
    }

    public String l() {
        return "0";
    }

    public String y() {
        return "1";
    }

    public String H() {
        return "1";
    }

    public String k() {
        return "1";
    }

    public String F() {
        return "1";
    }

    public String o() {
        return "0";
    }

    public int n() {
        return skipOffset;
    }

    public String v() {
        return isSkip;
    }

    public int z() {
        return publisher;
    }

    public int x() {
        return media;
    }

    public int D() {
        return section;
    }

    public String w() {
        return "";
    }

    public int L() {
        return 0;
    }

    public String N() {
        return "";
    }

    public String M() {
        return "";
    }

    /** "1" sends the network type and operator codes. */
    public String R() {
        return "1";
    }

    public String O() {
        return "";
    }

    public String J() {
        return storeUrl;
    }

    public String p() {
        return "";
    }

    public String A() {
        return "";
    }

    @Override
    public String toString() {
        return "AdData{" + apiModule + " adno=" + adNo + " " + publisher + "/" + media + "/" + section
                + " " + width + "x" + height + " popup=" + popupType + " duration=" + duration + "}";
    }
}
