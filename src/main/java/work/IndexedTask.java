package work;

import queue.WorkQueue;

/**
 * Runnable which runs {@link WorkQueue#process} with the
 * associated owner and index values.
 */
public final class IndexedTask implements Runnable {
    /** the owner instance */
    public final WorkQueue owner;

    /** the index passed to the owner */
    public final int index;

    /**
     * Constructs an instance.
     */
    public IndexedTask(WorkQueue owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        owner.process(index);
    }
}
