/*
 * Defers building a response log line until get is called. Type 0 gives the protocol description
 * and any other type gives the header description, both from OkHttpNetworkImpl.
 */
package com.samsung.scsp.framework.core.network.okhttp;

import c2.Response;

import java.util.function.Supplier;

public final class ResponseInfoSupplier implements Supplier {
    public final int type;
    public final Response response;

    public ResponseInfoSupplier(Response response, int type) {
        this.type = type;
        this.response = response;
    }

    @Override
    public final Object get() {
        switch (this.type) {
            case 0:
                return OkHttpNetworkImpl.describeProtocol(this.response);
            default:
                return OkHttpNetworkImpl.describeResponseHeaders(this.response);
        }
    }
}
