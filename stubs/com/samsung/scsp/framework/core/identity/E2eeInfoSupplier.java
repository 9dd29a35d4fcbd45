/*
 * Stand-in for the cloud SDK's E2eeInfoSupplier type; the app only passes it on (null).
 */
package com.samsung.scsp.framework.core.identity;

public interface E2eeInfoSupplier {
}
