package app.stub;

/**
 * The name StubDownloadTask gives its token-expiry callback: a ConnectionCallback.
 */
public final class ChecksumUtil extends ConnectionCallback {
    public ChecksumUtil(int kind, Object target) {
        super(kind, target);
    }
}
