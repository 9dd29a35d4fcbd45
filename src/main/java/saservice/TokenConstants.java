package saservice;

/**
 * The account service's contract, defined once: the account type, the bind intent and the
 * transaction layout of the token request and of its answer.
 *
 * Request, transaction TRANSACTION_REQUEST_TOKEN on the service's binder: interface token
 * DESCRIPTOR, the callback binder (strong binder), the expired token or null. The reply holds
 * only the exception header.
 *
 * Answer, transaction TRANSACTION_ON_TOKEN on the callback binder: interface token
 * CALLBACK_DESCRIPTOR, an int (1 success, 0 failure), then on success the access token, the auth
 * server URL and the country code, on failure the error message (strings).
 */
public final class TokenConstants {
    public static int classMarker;
    public static final String ACCOUNT_TYPE = "com.samsung.account";
    public static final String SERVICE_PACKAGE = "com.samsung.account";
    public static final String SERVICE_ACTION = "com.msc.sa.aidl.ISAService";
    public static final String DESCRIPTOR = "com.msc.sa.aidl.ISAService";
    public static final int TRANSACTION_REQUEST_TOKEN = 1;
    public static final String CALLBACK_DESCRIPTOR = "signin.SaCallbackStub";
    public static final int TRANSACTION_ON_TOKEN = 1;
}
