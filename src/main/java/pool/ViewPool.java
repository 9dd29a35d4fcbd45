package pool;

/**
 * Keeps up to a fixed number of released objects for reuse.
 */
public final class ViewPool {
    private final Object[] pool;
    private int size;

    public ViewPool(int maxSize) {
        pool = new Object[maxSize];
    }

    public boolean release(Object instance) {
        if (size < pool.length) {
            pool[size++] = instance;
            return true;
        }
        return false;
    }
}
