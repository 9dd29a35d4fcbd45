package config;

import android.os.SemSystemProperties;
import android.os.SystemProperties;

/**
 * The phone's CSC values: sales code, country and device type, read from its properties.
 */
public final class CscInfo {
    private static CscInfo instance;

    public static synchronized CscInfo getInstance() {
        if (instance == null) {
            instance = new CscInfo();
        }
        return instance;
    }

    public String getSalesCode() {
        return SemSystemProperties.getSalesCode();
    }

    /** The CSC country name, e.g. "CHINA"; null when unset. */
    public String getCountry() {
        String country = SystemProperties.get("ro.csc.country_code");
        return country.isEmpty() ? null : country;
    }

    /** Read as Utilities.isTablet does: the build characteristics name a tablet. */
    public boolean isTablet() {
        return SystemProperties.get("ro.build.characteristics").contains("tablet");
    }
}
