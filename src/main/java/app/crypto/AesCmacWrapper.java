/*
 * Holds an AES-CMAC key as a MacPrimitive. The constructor stores the key only if the fixed FIPS
 * compatibility value reports compatible; otherwise it throws GeneralSecurityException, so no
 * instance exists without its key.
 */
package app.crypto;

import java.security.GeneralSecurityException;

import app.fips.FipsUtil;
import app.mac.AesCmacKey;
import app.mac.MacPrimitive;

public final class AesCmacWrapper implements MacPrimitive {
    private static final FipsUtil.AlgorithmCompatibility algorithm = FipsUtil.AlgorithmCompatibility.ALGORITHM_NOT_FIPS;
    private final AesCmacKey cmac;

    public AesCmacWrapper(AesCmacKey cmac) throws GeneralSecurityException {
        if (algorithm.isCompatible()) {
            this.cmac = cmac;
            return;
        }
        throw new GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.");
    }
}
