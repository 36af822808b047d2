/*
 * Four callbacks that an ad's source calls with itself, the ad id and three strings; three of them
 * split results by outcome, and onAdEvent carries an event code with its argument.
 */
package ad.listener;

/**
 * Receives an ad's results: success and failure codes, errors of the page load, and events such
 * as adclick, close and destroy.
 */
public interface AdListener2 {
    void onAdSuccessCode(Object src, String adId, String type, String code, String extra);

    void onAdErrorCode(Object src, String adId, String type, String code, String extra);

    void onAdFailCode(Object src, String adId, String type, String code, String extra);

    void onAdEvent(Object src, String adId, String code, String arg, String extra);
}
