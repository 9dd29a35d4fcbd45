/*
 * Holds three full device names and two shorter name prefixes shared in this package, plus a log
 * tag.
 */
package app.jalvelia;

public abstract class GearConstants
{
    public static final String TAG = "JalveLia:" + GearConstants.class.getSimpleName();

    public static final String[] GEAR_NAMES = {"Gear Circle", "Gear IconX L", "Gear IconX R"};

    public static final String[] GEAR_NAME_PREFIXES = {"Gear Circle", "Gear IconX"};
}
