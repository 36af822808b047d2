/*
 * Reports a video ad list load: success carries nothing, and failure carries an APVideoError with
 * a code and a message.
 */
package com.igaworks.adpopcorn.interfaces;

import com.igaworks.adpopcorn.cores.common.APVideoError;

/** Result of loading the video ad list. */
public interface IAPLoadVideoAdEventListener {
    void OnLoadVideoAdSuccess();

    void OnLoadVideoAdFailure(APVideoError error);
}
