/*
 * Tracks hidden child positions in a BitSet. hiddenBefore counts set bits in [0, index), so with 1
 * and 3 hidden, hiddenBefore(4) is 2.
 */
package childhelper;

import java.util.BitSet;

/**
 * Marks which raw child positions are hidden.
 */
public final class HiddenIndex {
    public final BitSet hidden = new BitSet();

    public int hiddenBefore(int index) {
        return hidden.get(0, index).cardinality();
    }

    public boolean isHidden(int index) {
        return hidden.get(index);
    }

    @Override
    public String toString() {
        return hidden.toString();
    }
}
