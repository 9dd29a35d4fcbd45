package sem;

/**
 * Whether the phone offers its maker's SEM APIs; MainActivity sets it from the system features.
 */
public final class SemApiChecker {
    public static final String TAG = "JalveLia:" + SemApiChecker.class.getSimpleName();
    public static boolean semAvailable;
}
