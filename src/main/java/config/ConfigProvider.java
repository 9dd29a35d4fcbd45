package config;

import android.os.SystemProperties;

/**
 * The model's configuration for the stub screen, read from the phone's properties: the China NAL
 * security type ("" when unset; "ChinaNalSecurity" turns the network notice dialog on), the
 * alternate landscape icon, and whether updates come through the store (else as a file).
 */
public final class ConfigProvider {
    private static ConfigProvider instance;

    public static synchronized ConfigProvider getInstance() {
        if (instance == null) {
            instance = new ConfigProvider();
        }
        return instance;
    }

    public String getChinaNalSecurityType() {
        return SystemProperties.get("ro.config.china_nal_security_type", "");
    }

    public boolean useAlternateIcon() {
        return SystemProperties.getBoolean("ro.config.stub_alternate_icon", false);
    }

    public boolean useStoreUpdate() {
        return SystemProperties.getBoolean("ro.config.stub_update_store", false);
    }
}
