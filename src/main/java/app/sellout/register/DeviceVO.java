/*
 * Holds the device and host facts that a sell-out registration sends, as plain public string
 * fields. Although the class extends JSONObject, none of its own code puts these fields into the
 * JSON map. SellOutThread copies them one by one into a separate "deviceVO" JSON object.
 * RegisterDeviceAction reads the instance back through RegisterRequest.device for the Bluetooth
 * address and the access token.
 */
package app.sellout.register;

import org.json.JSONObject;

import util.StringHelper;

public final class DeviceVO extends JSONObject {
    public String mModelName;
    public String mDeviceID;
    public String mSecondDeviceID;
    public String mCustomerCode;
    public String mUniqueNumber;
    public String mSerialNumber;
    public String mMccByNetwork;
    public String mMncByNetwork;
    public String mMccBySim;
    public String mMncBySim;
    public String mFingerPrint;
    public String mClientVersion;
    public String mEulaVersion;
    public String mCountryIso;
    public String mDeviceHostModelID;
    public String mDeviceHostModelOS;
    /**
     * Also scopes the heartbeat preferences that RegisterDeviceAction writes after a successful
     * response.
     */
    public String mBTAddress;
    public String mTimeStamp;
    /**
     * Empty until RegisterDeviceAction.saveAccessToken stores the access_token response header
     * here. Once set, getAuthorization adds it to both the client signature and the header value.
     */
    public String mToken;

    public final void setBtAddress(String btAddress) {
        this.mBTAddress = btAddress;
    }

    public final void setCountryIso(String countryIso) {
        this.mCountryIso = countryIso;
    }

    public final void setDeviceHostModelId(String deviceHostModelId) {
        this.mDeviceHostModelID = deviceHostModelId;
    }

    public final void setDeviceHostModelOs(String deviceHostModelOs) {
        this.mDeviceHostModelOS = deviceHostModelOs;
    }

    public final void setTimeStamp(String timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    @Override
    public final String toString() {
        // Each field is wrapped in single quotes. A null field reaching StringBuilder.append is
        // written as the text null, not skipped.
        return StringHelper.appendAndBuild(new StringBuilder("DeviceVO{mModelName='").append(this.mModelName)
                .append("', mDeviceID='").append(this.mDeviceID)
                .append("', mSecondDeviceID='").append(this.mSecondDeviceID)
                .append("', mCustomerCode='").append(this.mCustomerCode)
                .append("', mUniqueNumber='").append(this.mUniqueNumber)
                .append("', mSerialNumber='").append(this.mSerialNumber)
                .append("', mMccByNetwork='").append(this.mMccByNetwork)
                .append("', mMncByNetwork='").append(this.mMncByNetwork)
                .append("', mMccBySim='").append(this.mMccBySim)
                .append("', mMncBySim='").append(this.mMncBySim)
                .append("', mFingerPrint='").append(this.mFingerPrint)
                .append("', mClientVersion='").append(this.mClientVersion)
                .append("', mEulaVersion='").append(this.mEulaVersion)
                .append("', mCountryIso='").append(this.mCountryIso)
                .append("', mDeviceHostModelID='").append(this.mDeviceHostModelID)
                .append("', mDeviceHostModelOS='").append(this.mDeviceHostModelOS)
                .append("', mBTAddress='").append(this.mBTAddress)
                .append("', mTimeStamp='").append(this.mTimeStamp)
                .append("', mToken='"), this.mToken, "'}");
    }
}
