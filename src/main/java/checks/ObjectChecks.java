package checks;

public final class ObjectChecks {

    /**
     * Throws a NullPointerException when the value is null.
     */
    public static void check(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
