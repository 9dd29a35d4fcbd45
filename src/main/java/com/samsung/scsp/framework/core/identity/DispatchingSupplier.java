/*
 * Wraps one of three static provider calls as a Supplier, choosing the call by kind and passing
 * the stored value as its argument.
 */
package com.samsung.scsp.framework.core.identity;

import java.util.function.Supplier;

public final class DispatchingSupplier implements Supplier {
    public final int kind;
    public final Object value;

    public DispatchingSupplier(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        // Any kind but 0 or 1, such as 2, takes the push branch and casts value to PushInfoList.
        switch (kind) {
            case 0:
                return DeviceInfoManager.provideDeviceInfo((DeviceInfo) value);
            case 1:
                return E2eeInfoManager.provideE2eeInfo((String) value);
            default:
                return PushInfoManager.providePushInfoList((PushInfoList) value);
        }
    }
}
