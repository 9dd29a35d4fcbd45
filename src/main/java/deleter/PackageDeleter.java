package deleter;

/**
 * Owner of a kind 0 WearableMessageHandler; its messages are handled under lock.
 */
public final class PackageDeleter {
    public final Object lock = new Object();
}
