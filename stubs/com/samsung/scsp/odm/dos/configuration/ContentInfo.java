/*
 * Stand-in for the cloud SDK's configuration content info: the result of a download.
 */
package com.samsung.scsp.odm.dos.configuration;

import java.io.File;

public class ContentInfo {
    /** The content key. */
    public final String id;
    /** The condition the content was chosen by; null, the stand-in server has no conditions. */
    public final String conditionId;
    /** Seconds before the next request; 0, the stand-in server sets no wait. */
    public final long requestAfter;
    /** The new ETag; empty when the content was not modified. */
    public final String etag;
    /** The HTTP status of the download. */
    public final int status;
    /** The file holding the content. */
    public final File file;

    ContentInfo(String id, String conditionId, long requestAfter, String etag, int status, File file) {
        this.id = id;
        this.conditionId = conditionId;
        this.requestAfter = requestAfter;
        this.etag = etag;
        this.status = status;
        this.file = file;
    }
}
