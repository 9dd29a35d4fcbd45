package debug;

/**
 * Log tag of the eng-build local apk ("fake_server" folder) lookup in StubDownloadTask.
 */
public final class FakeServer {
    public static final String TAG = "JalveLia:".concat(FakeServer.class.getSimpleName());
}
