/*
 * Empty final class implementing LocationProvider.b_2, adding no members of its own.
 */
package app.location;

import com.fyber.fairbid.mediation.LocationProvider;

public final class LocationCallback implements LocationProvider.b_2 {
}
