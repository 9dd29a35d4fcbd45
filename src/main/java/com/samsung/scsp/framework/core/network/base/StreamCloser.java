/*
 * Uses one target object in two roles. As a ThrowableRunnable, it closes the target as a stream.
 * As a ConnectionSetter, it treats the target as an HTTP method name and applies it to a
 * connection through NetworkImpl.setRequestMethod.
 */
package com.samsung.scsp.framework.core.network.base;

import com.samsung.scsp.error.FaultBarrier;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public final class StreamCloser implements NetworkImpl.ConnectionSetter, FaultBarrier.ThrowableRunnable {
    public final int kind;
    public final Object target;

    public StreamCloser(int n, Object object) {
        this.kind = n;
        this.target = object;
    }

    @Override
    public void run() throws IOException {
        switch (this.kind) {
            case 1: {
                ((Closeable)this.target).close();
                return;
            }
            // Kind 1 accepts any Closeable, but every other kind, including the 2 used by
            // PayloadWriterVisitorImpl, needs a FileInputStream.
            default: {
                ((FileInputStream)this.target).close();
                return;
            }
        }
    }

    @Override
    public void setup(HttpURLConnection httpURLConnection) throws ProtocolException {
        NetworkImpl.setRequestMethod((String)this.target, httpURLConnection);
    }
}
