/*
 * Stand-in for the cloud SDK's exception: the result code and message of a failed cloud call.
 */
package com.samsung.scsp.framework.core;

public class ScspException extends Exception {
    public final int rcode;
    public final String rmsg;

    public ScspException(int rcode, String rmsg) {
        super(rcode + " " + rmsg);
        this.rcode = rcode;
        this.rmsg = rmsg;
    }

    /** Result codes; the stand-in raises NETWORK_ERROR for a failed connection, else the HTTP status. */
    public interface Code {
        int NETWORK_ERROR = 40000000;
        int NOT_INITIALIZED = 40000001;
    }
}
