package threading;

/**
 * Owner of a WearableMessageHandler of kind 2: the thread (a HandlerThread) and its Handler,
 * both cleared under lock when the thread quits.
 */
public final class HandlerThreadHolder {
    public final Object lock = new Object();
    public Object handler;
    public Object thread;
}
