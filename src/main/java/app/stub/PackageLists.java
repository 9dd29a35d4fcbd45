/*
 * Fixed package-name arrays plus a test that compares the device sales code with a set of codes.
 */
package app.stub;

import android.os.SemSystemProperties;

public abstract class PackageLists {
  /**
   * The first two entries repeat as watchManagerPackages.
   */
  public final static String[] companionPackages = {
      "com.samsung.android.app.watchmanager",
      "com.samsung.android.app.watchmanager2",
      "com.samsung.android.app.gearinstaller",
      "com.samsung.android.wms"};

  public final static String[] watchManagerPackages = {
      "com.samsung.android.app.watchmanager",
      "com.samsung.android.app.watchmanager2"};

  public final static String[] providerPackages = {
      "com.sec.android.fotaprovider",
      "com.samsung.accessory.callprovider",
      "com.samsung.nsyncprovider",
      "com.sec.android.weatherprovider",
      "com.samsung.accessory.texttemplateprovider",
      "com.samsung.accessory.sanotiprovider"};

  /**
   * Each comparison ignores case, so "chn" matches as well as "CHN". Any code other than the five
   * listed returns false.
   */
  public static boolean isChinaSales() {
    String salesCode = SemSystemProperties.getSalesCode();
    boolean res = salesCode.equalsIgnoreCase("CHN")
        || salesCode.equalsIgnoreCase("CHM")
        || salesCode.equalsIgnoreCase("CHU")
        || salesCode.equalsIgnoreCase("CTC")
        || salesCode.equalsIgnoreCase("CHC");
    return res;
  }
}
