/*
 * Pairs an AdWebViewController with an AdData in one holder whose fields never change.
 */
package bridge;

import com.mmc.man.data.AdData;

public final class AdHolder {
    public final AdWebViewController manager;
    public final AdData adData;

    public AdHolder(AdWebViewController manager, AdData adData) {
        this.manager = manager;
        this.adData = adData;
    }
}
