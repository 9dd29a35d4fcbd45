/*
 * Stand-in for the cloud SDK's account info supplier: what the app tells the SDK about its account.
 */
package com.samsung.scsp.framework.core.identity;

public interface AccountInfoSupplier {
    String getAccessToken();

    String getAppId();

    String getUserId();

    void onUnauthorized();
}
