/*
 * Turns one part of an HttpRequest into a request body based on the content's runtime type. A
 * String is sent as text. A File or FileInputStream is streamed from the request's range offset,
 * with progress reports. Anything else, null included, becomes one shared empty body. A stream
 * opened here from a File is closed after writing, while a FileInputStream passed in by the caller
 * is left open.
 */
package com.samsung.scsp.framework.core.network.okhttp;

import c2.MediaType;
import c2.RequestBody;

import com.samsung.scsp.error.FaultBarrier;
import com.samsung.scsp.error.Logger;
import com.samsung.scsp.framework.core.network.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import k2.d_2;

import p2.BufferedSink;
import p2.InputStreamSource;
import p2.Timeout;

class RequestBodyFactory {
    private static final Logger logger = Logger.get("RequestBodyFactory");
    private static final int BUFFER_SIZE = 32 * 1024;
    private static final RequestBody EMPTY_BODY = RequestBody.create("", null);

    public static RequestBody get(final HttpRequest req, final Object content, final String contentType) throws IOException {
        if (content instanceof String) {
            logger.d(() -> "String: " + content);
            return RequestBody.create((String) content, d_2.v(contentType));
        } else if (content instanceof File) {
            logger.d(() -> "File: " + ((File) content).getAbsolutePath());
            // The stream is opened here, so autoclose is true and writeTo closes it when it
            // finishes.
            return fromFileInputStream(req, contentType, new FileInputStream((File) content), true);
        } else if (content instanceof FileInputStream) {
            logger.d(() -> "FileInputStream: " + FaultBarrier.get(() -> ((FileInputStream) content).getChannel().size(), 0).obj);
            return fromFileInputStream(req, contentType, (FileInputStream) content, false);
        } else {
            logger.d(() -> "EMPTY_BODY: content is null? " + (content == null));
            return EMPTY_BODY;
        }
    }

    private static RequestBody fromFileInputStream(final HttpRequest req, final String contentType,
                                            final FileInputStream inputStream,
                                            final boolean autoclose) throws IOException {

        // The full file length, read before the skip; progress is reported against this total.
        long size = inputStream.getChannel().size();

        // The range offset is skipped once, when the body is built, not inside writeTo.
        inputStream.skip(req.getRange());

        return new RequestBody() {

            // Starts at the range offset, so progress counts bytes sent earlier. For example, a
            // range of 1000 on a 5000-byte file reports 1000 plus the bytes sent, out of 5000.
            long transferredSize = req.getRange();

            @Override
            public MediaType contentType() {
                return d_2.v(contentType);
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long fileSize = contentLength();

                InputStreamSource source = new InputStreamSource(inputStream, new Timeout());
                long readBytes = 0;
                // Stops once contentLength() bytes have been counted or the stream ends. Each read
                // asks for up to BUFFER_SIZE bytes, and never more than are left to send.
                try {
                    while (fileSize > 0
                            && (readBytes = source.f(sink.a(), Math.min(BUFFER_SIZE, fileSize))) != -1) {
                        sink.flush();
                        fileSize -= readBytes;
                        if (req.getProgressListener() != null) {
                            // A zero size, as for an empty file, produces no progress callbacks.
                            if (size > 0) {
                                transferredSize += readBytes;
                                req.getProgressListener().onProgress(transferredSize, size);
                            }
                        }
                    }
                } finally {
                    if (autoclose) {
                        inputStream.close();
                    }
                }
            }

            @Override
            public long contentLength() {
                // A positive getLength wins. Otherwise the length is what remains of the file
                // after the range: size 5000 with range 1000 gives 4000.
                long length = req.getLength();
                return length > 0 ? length : size - req.getRange();
            }
        };
    }
}
