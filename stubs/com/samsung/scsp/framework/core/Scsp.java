/*
 * Stand-in for the cloud SDK's entry point: keeps the suppliers the app initializes it with.
 */
package com.samsung.scsp.framework.core;

public final class Scsp {
    static ScspSuppliers suppliers;

    private Scsp() {
    }

    public static synchronized void initialize(ScspSuppliers scspSuppliers) throws ScspException {
        suppliers = scspSuppliers;
    }

    /** The suppliers given to initialize; ScspException when the SDK was not initialized. */
    public static synchronized ScspSuppliers getSuppliers() throws ScspException {
        if (suppliers == null) {
            throw new ScspException(ScspException.Code.NOT_INITIALIZED, "Scsp is not initialized");
        }
        return suppliers;
    }
}
