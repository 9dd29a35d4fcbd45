/*
 * Adapts three NetworkImpl tests to Predicate by kind: 0 tests a Map.Entry, 1 tests a String, and
 * any other kind tests an HttpURLConnection. The argument is cast without a check, so a mismatched
 * type throws ClassCastException.
 */
package com.samsung.scsp.framework.core.network.base;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.function.Predicate;

public final class NetworkPredicate implements Predicate {
    public final int kind;

    public NetworkPredicate(int n) {
        this.kind = n;
    }

    @Override
    public final boolean test(Object object) {
        switch (this.kind) {
            case 0: {
                return NetworkImpl.testEntry((Map.Entry)object);
            }
            case 1: {
                return NetworkImpl.testValue((String)object);
            }
            default: {
                return NetworkImpl.testConnection((HttpURLConnection)object);
            }
        }
    }
}
