/*
 * Two callbacks through which a privacy agreement popup reports the user's answer.
 */
package com.tnkfactory.ad;

/** The answer to the privacy agreement popup. */
public interface AgreePrivacyPopupListener {
    void onCancle();

    void onConfirm();
}
