package apk;

/**
 * Names the log tag of the downloaded apk's signature check (StubDownloadThread.verifyApkSignature).
 */
public final class SignatureVerifier {
}
