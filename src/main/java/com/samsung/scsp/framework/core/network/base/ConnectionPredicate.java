/*
 * Adapts one of two matching methods to Predicate: kind 0 tests an HttpURLConnection with
 * NetworkImpl.matchesConnection, and any other kind tests a c2.d_2 with
 * OkHttpNetworkImpl.matchesHash, both against the stored code.
 */
package com.samsung.scsp.framework.core.network.base;

import com.samsung.scsp.framework.core.network.okhttp.OkHttpNetworkImpl;

import java.net.HttpURLConnection;
import java.util.function.Predicate;

public final class ConnectionPredicate implements Predicate {
    public final int kind;
    public final int code;

    /**
     * The first argument becomes code and the second becomes kind, the reverse of the field order.
     */
    public ConnectionPredicate(int n, int n2) {
        this.kind = n2;
        this.code = n;
    }

    @Override
    public final boolean test(Object object) {
        switch (this.kind) {
            case 0: {
                return NetworkImpl.matchesConnection(this.code, (HttpURLConnection)object);
            }
            default: {
                return OkHttpNetworkImpl.matchesHash(this.code, (c2.d_2)object);
            }
        }
    }
}
