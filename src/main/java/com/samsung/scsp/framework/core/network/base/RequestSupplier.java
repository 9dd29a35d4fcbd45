/*
 * Delays a NetworkImpl lookup for an HttpRequest until get is called. The constructor that is used
 * fixes the kind: a String pairs the request with supplyFromRequest, and a HashMap pairs it with
 * supplyFromMap.
 */
package com.samsung.scsp.framework.core.network.base;

import com.samsung.scsp.framework.core.network.HttpRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class RequestSupplier implements Supplier {
    public final int kind;
    public final Object value;
    public final HttpRequest request;

    public RequestSupplier(HttpRequest httpRequest, String object) {
        this.kind = 0;
        this.request = httpRequest;
        this.value = object;
    }

    /**
     * Overload resolution on the argument types picks this constructor, so here the map comes
     * first and kind is set to 1.
     */
    public RequestSupplier(HashMap hashMap, HttpRequest httpRequest) {
        this.kind = 1;
        this.value = hashMap;
        this.request = httpRequest;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                return NetworkImpl.supplyFromRequest(this.request, (String)this.value);
            }
            default: {
                return NetworkImpl.supplyFromMap((Map)this.value, this.request);
            }
        }
    }
}
