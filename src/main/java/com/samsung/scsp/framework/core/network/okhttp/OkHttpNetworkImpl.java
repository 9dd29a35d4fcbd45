/*
 * Runs the HTTP requests described by HttpRequest through one shared OkHttpClient, building a
 * separate client for any request that asks for a timeout other than 60000 ms. Each verb method
 * waits on CLOSING_LOCK, then hands execute a RequestSetter that puts the method and body on the
 * builder. execute checks the permission predicate against the URL, copies the headers, takes the
 * Response from the call, and sends it to the stream listener, to a recursive call for a redirect,
 * or to the error listener. Live calls sit in callQueue from creation until execute's finally
 * block, so close() and close(int) can cancel them from a background thread. Request and
 * network-status callbacks all run inside FaultBarrier.
 */
package com.samsung.scsp.framework.core.network.okhttp;

import D0.r_2;

import M1.d_2;

import N0.t_2;

import Q0.z_2;

import android.net.TrafficStats;
import android.text.TextUtils;

import c2.Call;
import c2.Headers;
import c2.MediaType;
import c2.MultipartBody;
import c2.OkHttpClient;
import c2.Request;
import c2.RequestBody;
import c2.Response;
import c2.ResponseBody;
import c2.q_2;
import c2.s_2;
import c2.v;

import com.samsung.scsp.common.Holder;
import com.samsung.scsp.error.FaultBarrier;
import com.samsung.scsp.error.Logger;
import com.samsung.scsp.framework.core.DefaultErrorListener;
import com.samsung.scsp.framework.core.ScspException;
import com.samsung.scsp.framework.core.listeners.NetworkStatusListener;
import com.samsung.scsp.framework.core.network.HttpRequest;
import com.samsung.scsp.framework.core.network.Network;
import com.samsung.scsp.framework.core.network.ResponseUtil;
import com.samsung.scsp.framework.core.util.ScspCorePreferences;

import d2.Util;

import g2.RealCall;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import p2.ByteString;

public class OkHttpNetworkImpl implements Network {
    private final Logger logger = Logger.get("OkHttpClientImpl");
    /**
     * Receives responses that are neither success nor redirect, with the header map, the status
     * code and the body stream, which is null when there is no body.
     */
    private final Network.ErrorListener errorListener = new DefaultErrorListener();

    private final OkHttpClient okHttpClient;
    /**
     * Calls in flight: execute adds each call after creating it and removes it in its finally
     * block. It is a concurrent queue because the close thread walks it while execute threads add
     * and remove.
     */
    private final Queue<Call> callQueue = new ConcurrentLinkedQueue<>();
    private final Predicate<String> networkPermission;
    private final Object CLOSING_LOCK = new Object();
    /**
     * Set and cleared by the close thread inside CLOSING_LOCK; the verb methods read it under the
     * same lock.
     */
    private boolean isClosing = false;

    public OkHttpNetworkImpl(final Predicate<String> networkPermission) {
        // default client with 60 second timeouts
        s_2 builder = new s_2();
        TimeUnit unit = TimeUnit.MILLISECONDS;
        builder.x = Util.b(60000L, unit);
        builder.y = Util.b(60000L, unit);
        builder.z = Util.b(60000L, unit);
        this.okHttpClient = new OkHttpClient(builder);
        // execute tests each request URL against this predicate; a false result fails the request
        // with 80300002 before anything is sent.
        this.networkPermission = networkPermission;
    }

    /**
     * execute calls this after the URL and headers are on the builder and before the call is
     * created. An IOException or runtime exception thrown here surfaces as ScspException 60000000.
     */
    public interface RequestSetter {
        void setup(v requestBuilder) throws IOException;
    }

    /**
     * FilterPredicate type 1 routes here, so the no-argument close matches every queued call.
     */
    public static boolean acceptAll(Call call) {
        return true;
    }

    /**
     * Handed to logger.d wrapped in a ResponseInfoSupplier rather than as a ready-built string.
     */
    public static String describeProtocol(Response response) {
        return "protocol: " + response.d;
    }

    public static String describeResponseHeaders(Response response) {
        return "header : " + response.h;
    }

    @Override
    public void close() {
        close(new FilterPredicate(1));
    }

    @Override
    public void close(int sessionId) {
        // sessionId is compared with the call's hashCode, the same value passed to
        // NetworkStatusListener.onStarted and onClosed, so only that call is cancelled.
        close(call -> call.hashCode() == sessionId);
    }

    /**
     * Returns at once and does the work on a new thread named CLOSE_NETWORK. That thread holds
     * CLOSING_LOCK for the whole walk, so a verb method called meanwhile waits on the lock until
     * the walk ends. Each cancel runs through FaultBarrier, so one failing cancel does not stop
     * the rest.
     */
    private void close(final Predicate<Call> condition) {
        new Thread(() -> {
            synchronized (CLOSING_LOCK) {
                isClosing = true;
                logger.i("close request by user.");
                // Iteration over a ConcurrentLinkedQueue is weakly consistent: calls added or
                // removed by execute threads during the walk do not break it, but they may or may
                // not be seen.
                callQueue.forEach(call -> {
                    logger.i("finding connection to close." + call.hashCode());

                    if (condition.test(call)) {
                        FaultBarrier.run(() -> call.cancel());
                        logger.i("Connection is closed by user.");
                    }
                });
                isClosing = false;
            }
        }, "CLOSE_NETWORK").start();
    }

    @Override
    public void get(HttpRequest req, StreamListener listener)
            throws ScspException {
        // Read under the lock, so a request arriving while a close is running waits for that close
        // to finish before it goes on.
        synchronized (CLOSING_LOCK) {
            if (isClosing) {
                throw new ScspException(80000000, "Network is closed, should open() first.");
            }
        }
        // Type 2 falls to the default branch, so this sends GET.
        execute(req, new HttpMethodSetter(2), listener);
    }

    @Override
    public void head(HttpRequest req, StreamListener listener)
            throws ScspException {
        synchronized (CLOSING_LOCK) {
            if (isClosing) {
                throw new ScspException(80000000, "Network is closed, should open() first.");
            }
        }
        execute(req, new HttpMethodSetter(1), listener);
    }

    @Override
    public void delete(HttpRequest req, StreamListener listener)
            throws ScspException {
        synchronized (CLOSING_LOCK) {
            if (isClosing) {
                throw new ScspException(80000000, "Network is closed, should open() first.");
            }
        }
        execute(req, new HttpMethodSetter(0), listener);
    }

    @Override
    public void put(HttpRequest req, StreamListener listener)
            throws ScspException {
        synchronized (CLOSING_LOCK) {
            if (isClosing) {
                throw new ScspException(80000000, "Network is closed, should open() first.");
            }
        }
        execute(req, new RequestSetter() {
            @Override
            public void setup(final v builder) throws IOException {
                // PUT sends only part 0, whatever getPartCount reports.
                builder.c("PUT", RequestBodyFactory.get(req, req.getContent(0), req.getContentType(0)));
            }
        }, listener);
    }

    @Override
    public void post(HttpRequest req, StreamListener listener)
            throws ScspException {
        synchronized (CLOSING_LOCK) {
            if (isClosing) {
                throw new ScspException(80000000, "Network is closed, should open() first.");
            }
        }
        execute(req, new RequestSetter() {
            @Override
            public void setup(final v builder) throws IOException {
                final int partCount = req.getPartCount();
                RequestBody requestBody;
                // More than one part builds a multipart body. Zero or one part sends part 0 alone,
                // the same way as PUT.
                if (partCount > 1) {
                    // The boundary comes from a fresh random UUID string, so it differs on each
                    // POST.
                    final ByteString boundary = d_2.c(UUID.randomUUID().toString());
                    final MediaType type = MultipartBody.e;
                    // Throws IllegalArgumentException unless type.b is "multipart"; like every
                    // exception raised in setup, it ends up as ScspException 60000000.
                    if (!"multipart".equals(type.b)) {
                        throw new IllegalArgumentException("multipart != " + type);
                    }
                    final List<q_2> parts = new ArrayList<>();

                    for (int i = 0; i < partCount; i++) {
                        final Map<String, String> headers = req.getPartHeaders(i);

                        RequestBody body = RequestBodyFactory.get(req, req.getContent(i), req.getContentType(i));

                        // A part with null headers is added with no headers. Otherwise each name
                        // and value passes z_2.g and z_2.h before it is added.
                        if (headers != null) {
                            final t_2 headersBuilder = new t_2(1, false);
                            headers.forEach((name, value) -> {
                                z_2.g(name);
                                z_2.h(value, name);
                                headersBuilder.b(name, value);
                            });
                            Headers partHeaders = headersBuilder.d();
                            // Part headers may not carry Content-Type or Content-Length; either
                            // one throws and fails the whole request with 60000000.
                            if (partHeaders.a("Content-Type") != null) {
                                throw new IllegalArgumentException("Unexpected header: Content-Type");
                            }
                            if (partHeaders.a("Content-Length") != null) {
                                throw new IllegalArgumentException("Unexpected header: Content-Length");
                            }
                            parts.add(new q_2(partHeaders, body));
                        } else {
                            parts.add(new q_2(null, body));
                        }
                    }
                    if (parts.isEmpty()) {
                        throw new IllegalStateException("Multipart body must have at least one part.");
                    }
                    requestBody = new MultipartBody(boundary, type, Util.v(parts));
                } else {
                    requestBody = RequestBodyFactory.get(req, req.getContent(0), req.getContentType(0));
                }
                builder.c("POST", requestBody);
            }
        }, listener);
    }

    @Override
    public void patch(HttpRequest req, StreamListener listener)
            throws ScspException {
        synchronized (CLOSING_LOCK) {
            if (isClosing) {
                throw new ScspException(80000000, "Network is closed, should open() first.");
            }
        }

        execute(req, new RequestSetter() {
            @Override
            public void setup(final v builder) throws IOException {
                builder.c("PATCH", RequestBodyFactory.get(req, req.getContent(0), req.getContentType(0)));
            }
        }, listener);
    }

    /**
     * A timeout of exactly 60000 reuses the shared client. Any other value copies every setting of
     * the shared client into a new builder, then overwrites the three fields that the constructor
     * set from 60000 ms. For example, getTimeOut() of 15000 gives a new client with 15000 ms in
     * builder.x, y and z, and the shared client is left as it was.
     */
    private Call createCall(HttpRequest req, Request request) {
        int timeOut = req.getTimeOut();
        if (timeOut != 60000) {
            // copy of the shared client's settings with the request's own timeouts
            s_2 builder = new s_2();
            builder.a = okHttpClient.c;
            builder.b = okHttpClient.d;
            r_2.r1(builder.c, okHttpClient.e);
            r_2.r1(builder.d, okHttpClient.f);
            builder.e = okHttpClient.g;
            builder.f = okHttpClient.h;
            builder.g = okHttpClient.i;
            builder.h = okHttpClient.j;
            builder.i = okHttpClient.k;
            builder.j = okHttpClient.l;
            builder.k = okHttpClient.m;
            builder.l = okHttpClient.n;
            builder.m = okHttpClient.o;
            builder.n = okHttpClient.p;
            builder.o = okHttpClient.q;
            builder.p = okHttpClient.r;
            builder.q = okHttpClient.s;
            builder.r = okHttpClient.t;
            builder.s = okHttpClient.u;
            builder.t = okHttpClient.v;
            builder.u = okHttpClient.w;
            builder.v = okHttpClient.x;
            builder.w = okHttpClient.y;
            builder.x = okHttpClient.z;
            builder.y = okHttpClient.A;
            builder.z = okHttpClient.B;
            builder.A = okHttpClient.C;
            builder.B = okHttpClient.D;
            builder.C = okHttpClient.E;
            // These assignments come after the copy so that they replace the values taken from the
            // shared client.
            long timeout = timeOut;
            TimeUnit unit = TimeUnit.MILLISECONDS;
            builder.x = Util.b(timeout, unit);
            builder.y = Util.b(timeout, unit);
            builder.z = Util.b(timeout, unit);
            return new RealCall(new OkHttpClient(builder), request, false);
        }
        return new RealCall(okHttpClient, request, false);
    }

    /**
     * Redirects recurse, so onStart and onComplete fire once per hop. An ScspException from a
     * nested hop reaches req.error at each level it passes through.
     */
    private void execute(HttpRequest req, RequestSetter setter, StreamListener listener)
            throws ScspException {
        // Checked before onStart and outside the try, so a refused URL reaches the caller as
        // 80300002 without req.error being called.
        if (!networkPermission.test(req.getUrl())) {
            throw new ScspException(80300002, "Network is not allowed.");
        }

        final String kind = req.getName();
        final int hash = req.hashCode();
        final String serviceName = req.getUrl();

        // Tags this thread's socket traffic in TrafficStats with the thread id, cast to int.
        TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());
        FaultBarrier.run(() -> req.onStart(hash));

        // A HashMap keeps only the last value when a header key repeats, so duplicate keys
        // collapse to one header.
        Map<String, String> requestHeaders = new HashMap<>();

        for (int i = 0, hc = req.getHeaderCount(); i < hc; i++) {
            requestHeaders.put(req.getHeaderKey(i), req.getHeaderValue(i));
        }

        printHeader(req, requestHeaders);

        logger.i(String.format("[%s][%s][%s][%s]", kind, hash, serviceName, ScspCorePreferences.get().registrationId.get()));

        // These holders let the finally block reach the call and the response. They stay empty
        // when an earlier step throws, which is why the cleanup runs through FaultBarrier.
        Holder<Call> callHolder = new Holder<>();
        Holder<Response> responseHolder = new Holder<>();

        try {
            v reqBuilder = new v();
            reqBuilder.d(serviceName);
            requestHeaders.forEach((name, value) -> {
                z_2.g(name);
                z_2.h(value, name);
                reqBuilder.c.b(name, value);
            });
            setter.setup(reqBuilder);

            Call call = createCall(req, reqBuilder.a());
            callHolder.hold(call);

            // The call is queued before it runs so close can cancel it mid-flight; the finally
            // block removes it.
            callQueue.add(call);

            logger.i("call is added.");

            NetworkStatusListener networkStatusListener = req.getNetworkStatusListener();
            if (networkStatusListener != null) {
                // This hashCode is the session id that close(int) matches.
                networkStatusListener.onStarted(call.hashCode());
            }
            Response resp = ((RealCall) call).d();
            responseHolder.hold(resp);

            logger.d(new ResponseInfoSupplier(resp, 0));
            int rcode = resp.f;
            // Keys ignore case, so a listener finds a header however the server cased it. Each
            // name maps to all of its values.
            TreeMap<String, List<String>> treeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            treeMap.putAll(resp.h.i().stream()
                    .filter(Objects::nonNull)
                    .collect(Collectors.toMap(e -> e, e -> resp.headers(e))));

            // A synthetic entry holding the status as a string; for example, 404 becomes ["404"].
            treeMap.put("HTTP_STATUS", Collections.singletonList(Integer.toString(rcode)));
            logger.d(new ResponseInfoSupplier(resp, 1));

            ResponseBody body = resp.i;
            // ResponseUtil decides which status codes count as success and which as redirect.
            if (ResponseUtil.responsible().test(rcode)) {
                String encoding = Response.z(resp, "Content-Encoding");
                if (body != null) {
                    InputStream is = body.A().x();

                    if (null != listener) {
                        // A Content-Encoding of gzip in any case, with or without surrounding
                        // spaces, wraps the stream in GZIPInputStream. For example, " GZIP " is
                        // decompressed, while "br" or a missing header passes the raw stream. The
                        // finally block closes the response once onStream returns, so the listener
                        // should read the stream inside onStream.
                        listener.onStream(req, treeMap,
                                (!TextUtils.isEmpty(encoding)
                                        && "gzip".equals(encoding.toLowerCase(Locale.getDefault()).trim()))
                                        ? new GZIPInputStream(is) : is);
                    }
                }
            } else if (ResponseUtil.redirected().test(rcode)) {
                String location = Response.z(resp, "Location");
                logger.i("[" + req.getName() + "][" + req.hashCode() + "][redirected]");
                logger.d(() -> "[" + req.getName() + "][" + req.hashCode() + "][" + location + "][redirected]");
                // Rewrites the request's own URL and recurses with the same setter and listener.
                // The body is rebuilt and the permission check runs again for the new location.
                req.setUrl(location);
                execute(req, setter, listener);
            } else {
                InputStream is = null;
                if (body != null) {
                    is = body.A().x();
                }
                // The error listener gets a null stream when the response has no body.
                errorListener.onError(req, treeMap, rcode, is);
            }

            FaultBarrier.run(() -> req.onComplete(hash));
        } catch (ScspException e) {
            // An ScspException thrown inside the try keeps its code: it is reported through
            // req.error and rethrown as it is.
            FaultBarrier.run(() -> req.error(e.rcode));
            throw e;
        } catch (Throwable t) {
            // Any other failure, such as an IOException from the call, an IllegalArgumentException
            // from a header check or a runtime error in a listener, is reported and rethrown as
            // 60000000 with the cause attached.
            FaultBarrier.run(() -> req.error(60000000));
            throw new ScspException(60000000, "IOException occurred during network use.", t);
        } finally {
            FaultBarrier.run(() -> responseHolder.get().close(), true);
            // Runs on every outcome, so a queued call leaves callQueue even on failure, and
            // onClosed reports the same hashCode that onStarted did.
            FaultBarrier.run(() -> {
                callQueue.remove(callHolder.get());
                logger.i("call is removed.");
                NetworkStatusListener networkStatusListener = req.getNetworkStatusListener();
                if (networkStatusListener != null) {
                    networkStatusListener.onClosed(callHolder.get().hashCode());
                }
            });
        }
    }

    /**
     * Joins the headers as key:value pairs separated by commas and drops the trailing comma. For
     * example, {A=1, B=2} logs "[ header - A:1,B:2 ]", in HashMap order, and an empty map logs
     * "NONE". The string is built inside a Supplier handed to logger.d.
     */
    private void printHeader(HttpRequest req, Map<String, String> headers) {
        logger.d(() -> {
            StringBuilder sb = new StringBuilder();
            headers.keySet().forEach(key -> sb.append(key).append(':').append(headers.get(key)).append(','));
            if (sb.length() > 0) {
                return "[" + req.getName() + "][" + req.hashCode() + "][ header - "
                        + sb.substring(0, sb.length() - 1)
                        + " ]";
            } else {
                return "[" + req.getName() + "][" + req.hashCode() + "][ header - NONE]";
            }
        });
    }

}
