/*
 * Writes a request body to the payload's output stream, choosing the method by the payload writer
 * type. A String is UTF-8 encoded and written whole. A File or FileInputStream is copied through
 * ByteBufferWriter, starting after the bytes already counted in payload.transferred. During the
 * copy, payload.transferred is advanced as bytes are written, so the payload keeps the resume
 * position, and the progress listener sees running totals.
 */
package com.samsung.scsp.framework.core.network.base;

import com.samsung.scsp.error.FaultBarrier;
import com.samsung.scsp.error.Logger;
import com.samsung.scsp.framework.core.ScspException;
import com.samsung.scsp.framework.core.listeners.ProgressListener;
import com.samsung.scsp.framework.core.network.ByteBufferWriter;
import com.samsung.scsp.framework.core.network.visitor.FileInputStreamPayloadWriter;
import com.samsung.scsp.framework.core.network.visitor.FilePayloadWriter;
import com.samsung.scsp.framework.core.network.visitor.PayloadWriterVisitor;
import com.samsung.scsp.framework.core.network.visitor.StringPayloadWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class PayloadWriterVisitorImpl implements PayloadWriterVisitor<OutputStream> {
    private final Logger logger = Logger.get("PayloadWriterVisitorImpl");

    @Override
    public void visit(Payload<OutputStream> payload, FileInputStreamPayloadWriter writer)
            throws ScspException, IOException {
        // The caller owns this stream, so closeInputStream is false and the stream is left open.
        visit(payload, (FileInputStream) payload.content, false);
    }

    @Override
    public void visit(Payload<OutputStream> payload, FilePayloadWriter writer) throws ScspException, IOException {
        // The stream opened here is closed by try-with-resources, whether the copy ends or fails.
        try (FileInputStream inputStream = new FileInputStream((File) payload.content)) {
            visit(payload, inputStream, true);
        }
    }

    @Override
    public void visit(Payload<OutputStream> payload, StringPayloadWriter writer) throws IOException {
        logger.d(() -> (String) payload.content);
        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(payload.output, StandardCharsets.UTF_8));
        bufferedWriter.write((String) payload.content);
        // The writer is flushed but not closed, because closing the BufferedWriter would also
        // close payload.output.
        bufferedWriter.flush();
    }

    private void visit(Payload<OutputStream> payload, FileInputStream inputStream, boolean closeInputStream)
            throws ScspException, IOException {
        // The total is read before the skip, so it is the whole stream size. For example, with
        // 1000 bytes available and 400 already transferred, the code skips 400, and a 100-byte
        // chunk then reports 500 of 1000.
        long totalPayload = inputStream.available();
        inputStream.skip(payload.transferred);
        try {
            // notify progress listener
            ProgressListener progressListener = payload.httpRequest.getProgressListener();
            ByteBufferWriter.BufferWriterListener bufferWriterListener = progressListener != null
                    ? (count -> progressListener.onProgress(payload.transferred += count, totalPayload)) : null;
            ByteBufferWriter.write(payload.output, inputStream, bufferWriterListener, payload.length);
        } finally {
            if (closeInputStream) {
                FaultBarrier.run(new StreamCloser(2, inputStream), true);
            }
        }
    }
}
