/*
 * One callback that carries a success flag, an int result code and a message next to the landing
 * URL.
 */
package com.igaworks.adpopcorn.interfaces;

/** Result of trying to take part in one campaign; landingUrl is where the user is sent on success. */
public interface IAdPopcornParticipateEventListener {
    void OnParticipateResult(boolean isSuccess, int resultCode, String resultMessage, String landingUrl);
}
