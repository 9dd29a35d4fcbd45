/*
 * Packages identity work as FaultBarrier tasks: get() selects a supplier call by kind, while run()
 * registers through the stored value whatever the kind, so kind and value must be built to match
 * the method that will be called.
 */
package com.samsung.scsp.framework.core.identity;

import com.samsung.scsp.error.FaultBarrier;
import com.samsung.scsp.framework.core.ScspException;
import com.samsung.scsp.framework.core.identity.api.RegistrationApiImpl;
import com.samsung.scsp.framework.core.identity.api.TokenApiImpl;

import java.io.UnsupportedEncodingException;

public final class DispatchingTask implements FaultBarrier.ThrowableSupplier, FaultBarrier.ThrowableRunnable {
    public final int kind;
    public final Object value;

    public DispatchingTask(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override // com.samsung.scsp.error.FaultBarrier.ThrowableSupplier
    public Object get() throws ScspException, UnsupportedEncodingException {
        // Kinds 0 and 1 call IdentityImpl helpers; any other kind treats value as a TokenApiImpl
        // and returns what issue() yields.
        switch (kind) {
            case 0:
                return IdentityImpl.supplyForString((String) this.value);
            case 1:
                return IdentityImpl.supplyE2eeInfo((E2eeInfoSupplier) this.value);
            default:
                return ((TokenApiImpl) this.value).issue();
        }
    }

    /**
     * run() ignores kind; value must be a RegistrationApiImpl or the cast throws
     * ClassCastException.
     */
    @Override // com.samsung.scsp.error.FaultBarrier.ThrowableRunnable
    public void run() throws ScspException {
        ((RegistrationApiImpl) this.value).register();
    }
}
