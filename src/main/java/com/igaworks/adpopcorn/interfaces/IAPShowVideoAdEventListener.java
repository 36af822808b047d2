/*
 * The show-phase counterpart of IAPLoadVideoAdEventListener; only a failure carries an
 * APVideoError with its code and message.
 */
package com.igaworks.adpopcorn.interfaces;

import com.igaworks.adpopcorn.cores.common.APVideoError;

/** Showing a video ad: started, failed, closed. */
public interface IAPShowVideoAdEventListener {
    void OnShowVideoAdSuccess();

    void OnShowVideoAdFailure(APVideoError error);

    void OnVideoAdClose();
}
