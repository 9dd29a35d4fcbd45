/*
 * Stand-in for the cloud SDK's DeviceIdSupplier type; the app only passes it on (null).
 */
package com.samsung.scsp.framework.core.identity;

public interface DeviceIdSupplier {
}
