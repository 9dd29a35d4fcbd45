/*
 * Stand-in for the cloud SDK's network function type; the app only passes it on.
 */
package com.samsung.scsp.framework.core.network;

public interface NetworkFunction {
}
