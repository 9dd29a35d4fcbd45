/*
 * Collects string constants in the nested Parameter interface so code can share one spelling for
 * each key instead of repeating literals.
 */
package com.samsung.scsp.framework.core.identity.api;

public class IdentityApiContract {

    /**
     * Fields of an interface are implicitly public, static and final, so each value here is a
     * constant shared by every user.
     */
    public interface Parameter {
        String ACCESS_TOKEN = "accessToken";
        String ALIAS = "alias";
        String APP = "app";
        String APP_PROPERTIES = "appProperties";
        String COUNTRY_CODE = "countryCode";
        String CSC = "csc";
        String DEVICE = "device";
        String DEVICE_PROPERTIES = "deviceProperties";
        String E2EE_TYPE = "e2eeType";
        String EXPIRES_AT = "expiresAt";
        String MODEL_CODE = "modelCode";
        String MODEL_NAME = "modelName";
        String OS_TYPE = "osType";
        String OS_VERSION = "osVersion";
        String PLATFORM_VERSION = "platformVersion";
        String PUSHES = "pushes";
        String SIM_MCC = "simMcc";
        String SIM_MNC = "simMnc";
        String TOKEN_TYPE = "tokenType";
        String TYPE = "type";
        String VERSION = "version";
    }
}
