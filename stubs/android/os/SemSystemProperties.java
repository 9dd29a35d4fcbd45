/*
 * Stand-in for the phone maker's hidden platform API android.os.SemSystemProperties (not in the
 * SDK or on any registry). Only the members the app calls; each reads a system property through
 * android.os.SystemProperties, so the phone's side (Robolectric's SystemProperties.set) sets them.
 */
package android.os;

public final class SemSystemProperties {
    private SemSystemProperties() {
    }

    /** The sales code (e.g. "CHC" on China models); "" when unset, never null. */
    public static String getSalesCode() {
        return SystemProperties.get("ro.csc.sales_code", "");
    }

    /** The ISO country code of the phone's CSC; "" when unset. */
    public static String getCountryIso() {
        return SystemProperties.get("ro.csc.countryiso_code", "");
    }
}
