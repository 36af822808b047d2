package com.igaworks.adpopcorn;

/** A web campaign handed to ApWebViewDialog: the campaign's values that the web page needs. */
public class CampaignInfo extends Campaign {
}
