/*
 * Immutable bundle of flags and links to other VisibilityFlags. The constructor accepts a bit
 * mask, and each set bit makes the matching argument fall back to its default. DEFAULT is built in
 * two steps: first an all-defaults instance, then an instance that uses it as base and bounds.
 */
package metadata;

public final class VisibilityFlags {
    public static final VisibilityFlags DEFAULT;
    public final boolean isNotNull;
    public final boolean isNotNullParam;
    public final boolean isMutable;
    public final boolean isReadOnly;
    public final boolean isTypeUse;
    public final VisibilityFlags base;
    public final boolean isNullableFlag;
    public final VisibilityFlags upperBound;
    public final VisibilityFlags lowerBound;
    public final boolean isEnhanced;

    // Each set bit of mask replaces the corresponding argument with its default value.
    public VisibilityFlags(boolean isNotNull, boolean isNotNullParam, boolean isMutable, boolean isReadOnly, boolean isTypeUse, VisibilityFlags base, boolean isNullableFlag, VisibilityFlags upperBound, VisibilityFlags lowerBound, boolean isEnhanced, int mask) {
        super();
        if ((mask & 1) != 0) {
            isNotNull = true;
        }

        if ((mask & 2) != 0) {
            isNotNullParam = true;
        }

        if ((mask & 4) != 0) {
            isMutable = false;
        }

        if ((mask & 8) != 0) {
            isReadOnly = false;
        }

        if ((mask & 16) != 0) {
            isTypeUse = false;
        }

        if ((mask & 32) != 0) {
            base = null;
        }

        if ((mask & 64) != 0) {
            isNullableFlag = true;
        }

        // Bits 128 and 256 copy base after bit 32 may have nulled it, so the bounds default to the
        // final base value.
        if ((mask & 128) != 0) {
            upperBound = base;
        }

        if ((mask & 256) != 0) {
            lowerBound = base;
        }

        if ((mask & 512) != 0) {
            isEnhanced = false;
        }

        this.isNotNull = isNotNull;
        this.isNotNullParam = isNotNullParam;
        this.isMutable = isMutable;
        this.isReadOnly = isReadOnly;
        this.isTypeUse = isTypeUse;
        this.base = base;
        this.isNullableFlag = isNullableFlag;
        this.upperBound = upperBound;
        this.lowerBound = lowerBound;
        this.isEnhanced = isEnhanced;
    }

    static {
        // 1023 sets all ten bits. The result has isNotNull, isNotNullParam and isNullableFlag
        // true, the other flags false, and base and both bounds null.
        VisibilityFlags flags = new VisibilityFlags(false, false, false, false, false, null, false, null, null, false, 1023);
        // 988 sets bits 4, 8, 16, 64, 128, 256 and 512, leaving 1, 2 and 32 clear. DEFAULT
        // therefore keeps isNotNull and isNotNullParam false, takes flags as its base, copies
        // flags into both bounds, and sets only isNullableFlag true.
        DEFAULT = new VisibilityFlags(false, false, false, false, false, flags, false, null, null, false, 988);
    }
}
