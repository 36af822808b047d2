/*
 * Blocks single service calls by a "service.method" key; e.g. isBlocked("ad", "list") looks for
 * "ad.list".
 */
package com.tnkfactory.ad.reward;

import java.util.HashSet;
import java.util.Set;

/** The client's settings: which service calls are switched off, and whether the app runs as a "wow" partner. */
class ServiceConfig {
    final Set<String> blocked = new HashSet<>();
    boolean isWow = false;

    boolean isBlocked(String service, String method) {
        return blocked.contains(service + "." + method);
    }
}
