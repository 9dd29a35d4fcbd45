package names;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of names, read by 1-based index through items.
 */
public final class NameList {
    public final List<String> items;

    public NameList(int capacity, boolean flag) {
        this.items = new ArrayList<>(capacity);
    }
}
