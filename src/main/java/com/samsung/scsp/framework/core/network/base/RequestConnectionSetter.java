/*
 * Holds an HttpRequest and one argument for two uses. As a NetworkImpl.ConnectionSetter, it
 * configures an HttpURLConnection with one of three NetworkImpl setup methods chosen by kind. As a
 * FaultBarrier.ThrowableRunnable, it passes the request and argument to
 * NetworkImpl.handleException. The argument must be a Network.StreamListener for setup and a
 * ScspException for run, so each instance suits only one of the two uses.
 */
package com.samsung.scsp.framework.core.network.base;

import com.samsung.scsp.error.FaultBarrier;
import com.samsung.scsp.framework.core.ScspException;
import com.samsung.scsp.framework.core.network.HttpRequest;
import com.samsung.scsp.framework.core.network.Network;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class RequestConnectionSetter implements NetworkImpl.ConnectionSetter, FaultBarrier.ThrowableRunnable {
    public final int kind;
    public final HttpRequest request;
    public final Object argument;

    public RequestConnectionSetter(HttpRequest httpRequest, Object object, int n) {
        this.kind = n;
        this.request = httpRequest;
        this.argument = object;
    }

    @Override
    public void run() {
        // This method ignores kind, and the cast fails unless argument is a ScspException.
        NetworkImpl.handleException(this.request, (ScspException)this.argument);
    }

    @Override
    public void setup(HttpURLConnection httpURLConnection) throws ScspException, IOException {
        switch (this.kind) {
            case 0: {
                NetworkImpl.setupWithListener(this.request, (Network.StreamListener)this.argument, httpURLConnection);
                return;
            }
            case 1: {
                NetworkImpl.setupWithBody(this.request, (Network.StreamListener)this.argument, httpURLConnection);
                return;
            }
            default: {
                NetworkImpl.setupWithStream(this.request, (Network.StreamListener)this.argument, httpURLConnection);
                return;
            }
        }
    }
}
