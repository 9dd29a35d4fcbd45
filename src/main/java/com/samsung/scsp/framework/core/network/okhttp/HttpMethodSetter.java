/*
 * Sets the request method on a builder from a fixed type code; OkHttpNetworkImpl uses 2 for get, 1
 * for head and 0 for delete, and only DELETE passes Util.d where the others pass null.
 */
package com.samsung.scsp.framework.core.network.okhttp;

import c2.v;

import d2.Util;

public final class HttpMethodSetter implements OkHttpNetworkImpl.RequestSetter {
    public final int type;

    public HttpMethodSetter(int type) {
        this.type = type;
    }

    // 0: DELETE, 1: HEAD, anything else: GET
    @Override
    public final void setup(v builder) {
        switch (this.type) {
            case 0:
                builder.c("DELETE", Util.d);
                return;
            case 1:
                builder.c("HEAD", null);
                return;
            default:
                builder.c("GET", null);
                return;
        }
    }
}
