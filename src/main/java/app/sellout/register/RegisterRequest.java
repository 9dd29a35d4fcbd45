/*
 * JSON request body that also carries its typed DeviceVO.
 */
package app.sellout.register;

import org.json.JSONObject;

public final class RegisterRequest extends JSONObject {
    public DeviceVO device;
}
