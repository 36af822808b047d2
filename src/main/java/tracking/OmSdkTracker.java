/*
 * Only two public mutable fields, both null until assigned; the class has no behaviour of its own.
 */
package tracking;

import ad.listener.AdListener2;
import ad.view.AdManView;

/**
 * Binds an ad's web view controller to the view that shows it and the listener it reports to.
 */
public final class OmSdkTracker {
    public AdManView view;
    public AdListener2 listener;
}
