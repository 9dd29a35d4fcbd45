package app.stub;

import config.CscInfo;

public abstract class RegionUtil {
  public static boolean isChinaRegion() {
    String str = CscInfo.getInstance().getCountry();
    // The country comparison is case-insensitive, and a null country returns false.
    if (str != null && "CHINA".equalsIgnoreCase(str)) {
      return true;
    }
    return false;
  }
}
