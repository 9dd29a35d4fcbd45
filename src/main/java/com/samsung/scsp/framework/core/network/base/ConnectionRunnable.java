/*
 * Wraps one of three NetworkImpl steps on a stored HttpURLConnection as a
 * FaultBarrier.ThrowableRunnable, so the step can be handed to FaultBarrier: kind 0 handles the
 * connection, kind 1 completes it, and any other kind releases it.
 */
package com.samsung.scsp.framework.core.network.base;

import com.samsung.scsp.error.FaultBarrier;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class ConnectionRunnable implements FaultBarrier.ThrowableRunnable {
    public final int kind;
    public final HttpURLConnection connection;

    public ConnectionRunnable(int n, HttpURLConnection httpURLConnection) {
        this.kind = n;
        this.connection = httpURLConnection;
    }

    @Override
    public final void run() throws IOException {
        // Any kind other than 0 or 1, not just 2, falls through to releaseConnection.
        switch (this.kind) {
            case 0: {
                NetworkImpl.handleConnection(this.connection);
                return;
            }
            case 1: {
                NetworkImpl.completeConnection(this.connection);
                return;
            }
            default: {
                NetworkImpl.releaseConnection(this.connection);
                return;
            }
        }
    }
}
