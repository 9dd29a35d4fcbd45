/*
 * Value wrapper around a signature string; equality and hashing depend on that string alone.
 */
package metadata;

import runtime.Preconditions;

public final class MemberSignature {
    public final String signature;

    public MemberSignature(String signature) {
        super();
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof MemberSignature)) {
            return false;
        } else {
            MemberSignature memberSignature = (MemberSignature) o;
            // Two wrappers are equal exactly when Preconditions.areEqual accepts their signature
            // strings.
            if (!Preconditions.areEqual(this.signature, memberSignature.signature)) {
                return false;
            }
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Equal signature strings give equal hashes, which keeps this consistent with equals. A
        // null signature makes this throw NullPointerException.
        return signature.hashCode();
    }

    @Override
    public String toString() {
        return "MemberSignature(signature=" + signature + ")";
    }
}
