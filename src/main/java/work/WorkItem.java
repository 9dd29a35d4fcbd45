/*
 * Holds a class reference with start and end integers as a WorkCallback; it declares no methods of
 * its own.
 */
package work;

import refs.ClassRef;

public final class WorkItem implements WorkCallback {
    public final ClassRef source;

    public final int start;

    public final int end;

    public WorkItem(ClassRef source, int start, int end) {
        this.source = source;
        this.start = start;
        this.end = end;
    }
}
