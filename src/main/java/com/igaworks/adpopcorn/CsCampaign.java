/*
 * Holds one customer-support campaign entry, filled through setters.
 */
package com.igaworks.adpopcorn;

/**
 * One campaign that the customer-support dialog offers to ask about (request 7): its auth, sent
 * with the inquiry, and how the inquiry goes (CSTypeCode: 1 the e-mail form, 2 the form with name
 * and phone, 3 the web page and 4 the mail address in CSSource).
 */
public class CsCampaign {
    private String auth;
    private String source;
    private String title;
    private int typeCode;

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the code exactly as it was set; a value outside 1 to 4 is not rejected here.
     */
    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }
}
