/*
 * Tests other PushInfo objects against one fixed PushInfo, with kind choosing between two
 * PushInfoManager checks.
 */
package com.samsung.scsp.framework.core.identity;

import java.util.function.Predicate;

public final class PushInfoPredicate implements Predicate {
    public final int kind;
    public final PushInfo info;

    public PushInfoPredicate(PushInfo pushInfo, int kind) {
        this.kind = kind;
        this.info = pushInfo;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object other) {
        // Kind 0 uses checkPushInfo; any other kind uses comparePushInfo, with the stored info
        // always as the first argument.
        switch (kind) {
            case 0:
                return PushInfoManager.checkPushInfo(this.info, (PushInfo) other);
            default:
                return PushInfoManager.comparePushInfo(this.info, (PushInfo) other);
        }
    }
}
