/*
 * Puts six value lookups behind one FaultBarrier.ThrowableSupplier, chosen by kind: kind 0 builds
 * an SSL context through NetworkImpl, and kinds 1 to 4 read the device model, OS version, sales
 * code and device type from DeviceUtil. Any other kind reads the build id.
 */
package com.samsung.scsp.framework.core.network.base;

import com.samsung.scsp.error.FaultBarrier;
import com.samsung.scsp.framework.core.util.DeviceUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public final class DeviceSupplier implements FaultBarrier.ThrowableSupplier {
    public final int kind;

    public DeviceSupplier(int n) {
        this.kind = n;
    }

    @Override
    public final Object get() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        switch (this.kind) {
            case 0: {
                return NetworkImpl.createSslContext();
            }
            case 1: {
                return DeviceUtil.getDeviceModel();
            }
            case 2: {
                return DeviceUtil.getOsVersion();
            }
            case 3: {
                return DeviceUtil.getSalesCode();
            }
            case 4: {
                return DeviceUtil.getDeviceType();
            }
            default: {
                return DeviceUtil.getBuildId();
            }
        }
    }
}
