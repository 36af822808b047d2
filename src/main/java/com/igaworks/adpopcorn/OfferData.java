package com.igaworks.adpopcorn;

/** A reward-CPM campaign handed to ApWebViewDialog: the campaign's values that the web page needs. */
public class OfferData extends Campaign {
}
