/*
 * Reports whether the CSC country equals "CHINA", ignoring case; a null country gives false.
 */
package app.stub;

import config.CscInfo;

public abstract class RegionUtil {
  public static boolean isChinaRegion() {
    String country = CscInfo.getInstance().getCountry();
    if (country != null && "CHINA".equalsIgnoreCase(country)) {
      return true;
    }
    return false;
  }
}
