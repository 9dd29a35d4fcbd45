/*
 * Stand-in for the cloud SDK's HTTP/2 network function: only a marker here, the stand-in's
 * downloads go over HTTP/1.1 either way.
 */
package http2;

import com.samsung.scsp.framework.core.network.NetworkFunction;

public class Http2NetworkFunction implements NetworkFunction {
}
