/*
 * Filters values by a fixed type code: code 0 passes any non-null string, and any other code
 * accepts every call, which is how close() with no argument matches every queued call.
 */
package com.samsung.scsp.framework.core.network.okhttp;

import c2.Call;

import java.util.Objects;
import java.util.function.Predicate;

public final class FilterPredicate implements Predicate {
    public final int type;

    public FilterPredicate(int type) {
        this.type = type;
    }

    // 0: non-null header name, anything else: every call
    @Override
    public final boolean test(Object obj) {
        switch (this.type) {
            case 0:
                return Objects.nonNull((String) obj);
            default:
                return OkHttpNetworkImpl.acceptAll((Call) obj);
        }
    }
}
