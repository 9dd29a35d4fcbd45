/*
 * Wraps operations on one IdentityImpl as FaultBarrier tasks; get() and run() read the same kind
 * code differently, so a caller must call the method meant for that kind.
 */
package com.samsung.scsp.framework.core.identity;

import com.samsung.scsp.error.FaultBarrier;
import com.samsung.scsp.framework.core.ScspException;

public final class IdentityActionTask implements FaultBarrier.ThrowableRunnable, FaultBarrier.ThrowableSupplier {
    public final int kind;
    public final IdentityImpl impl;

    public IdentityActionTask(IdentityImpl identityImpl, int kind) {
        this.kind = kind;
        this.impl = identityImpl;
    }

    @Override // com.samsung.scsp.error.FaultBarrier.ThrowableSupplier
    public Object get() throws ScspException {
        // Only kind 1 supplies the identity value; every other kind, including 0 and 2, returns
        // checkPush().
        switch (kind) {
            case 1:
                return IdentityImpl.supplyIdentityValue(impl);
            default:
                return impl.checkPush();
        }
    }

    @Override // com.samsung.scsp.error.FaultBarrier.ThrowableRunnable
    public void run() throws ScspException {
        // Kinds 0 and 2 run the static identity helpers; any other kind, such as 1, updates the
        // account.
        switch (kind) {
            case 0:
                IdentityImpl.executeIdentityStep(impl);
                return;
            case 2:
                IdentityImpl.executeIdentityRequest(impl);
                return;
            default:
                impl.updateAccount();
                return;
        }
    }
}
