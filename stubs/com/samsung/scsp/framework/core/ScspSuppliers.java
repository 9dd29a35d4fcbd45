/*
 * Stand-in for the cloud SDK's supplier set: the app's context, account info and optional
 * push / device id / e2ee / network suppliers.
 */
package com.samsung.scsp.framework.core;

import android.content.Context;

import com.samsung.scsp.framework.core.identity.AccountInfoSupplier;
import com.samsung.scsp.framework.core.identity.DeviceIdSupplier;
import com.samsung.scsp.framework.core.identity.E2eeInfoSupplier;
import com.samsung.scsp.framework.core.identity.PushInfoSupplier;
import com.samsung.scsp.framework.core.network.NetworkFunction;

/**
 * Built only through Builder, whose constructor sets the context and account info supplier; each
 * with overload sets one optional supplier (a later call replaces it, an uncalled one stays null),
 * and build copies all six into final fields.
 */
public final class ScspSuppliers {
    public final Context context;
    public final AccountInfoSupplier accountInfoSupplier;
    public final PushInfoSupplier pushInfoSupplier;
    public final DeviceIdSupplier deviceIdSupplier;
    public final E2eeInfoSupplier e2eeInfoSupplier;
    public final NetworkFunction networkFunction;

    private ScspSuppliers(Builder builder) {
        context = builder.context;
        accountInfoSupplier = builder.accountInfoSupplier;
        pushInfoSupplier = builder.pushInfoSupplier;
        deviceIdSupplier = builder.deviceIdSupplier;
        e2eeInfoSupplier = builder.e2eeInfoSupplier;
        networkFunction = builder.networkFunction;
    }

    public static final class Builder {
        private final Context context;
        private final AccountInfoSupplier accountInfoSupplier;
        private PushInfoSupplier pushInfoSupplier;
        private DeviceIdSupplier deviceIdSupplier;
        private E2eeInfoSupplier e2eeInfoSupplier;
        private NetworkFunction networkFunction;

        public Builder(Context context, AccountInfoSupplier accountInfoSupplier) {
            this.context = context;
            this.accountInfoSupplier = accountInfoSupplier;
        }

        public Builder with(PushInfoSupplier supplier) {
            pushInfoSupplier = supplier;
            return this;
        }

        public Builder with(DeviceIdSupplier supplier) {
            deviceIdSupplier = supplier;
            return this;
        }

        public Builder with(E2eeInfoSupplier supplier) {
            e2eeInfoSupplier = supplier;
            return this;
        }

        public Builder with(NetworkFunction function) {
            networkFunction = function;
            return this;
        }

        public ScspSuppliers build() {
            return new ScspSuppliers(this);
        }
    }
}
