/*
 * Runs one lifecycle step of an HttpRequest as a FaultBarrier.ThrowableRunnable: kind 0 calls
 * begin, kind 1 calls end, and any other kind passes the request to NetworkImpl.releaseRequest.
 */
package com.samsung.scsp.framework.core.network.base;

import com.samsung.scsp.error.FaultBarrier;
import com.samsung.scsp.framework.core.network.HttpRequest;

public final class RequestLifecycleRunnable implements FaultBarrier.ThrowableRunnable {
    public final int kind;
    public final HttpRequest request;

    public RequestLifecycleRunnable(HttpRequest httpRequest, int n) {
        this.kind = n;
        this.request = httpRequest;
    }

    @Override
    public final void run() {
        // Every kind other than 0 and 1 releases the request, so an unexpected kind releases
        // instead of failing.
        switch (this.kind) {
            case 0: {
                this.request.begin();
                return;
            }
            case 1: {
                this.request.end();
                return;
            }
            default: {
                NetworkImpl.releaseRequest(this.request);
                return;
            }
        }
    }
}
