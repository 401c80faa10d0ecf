// Stand-in for the content and sign-in server the app's hard-coded https:// URLs name: that server
// can't be reached here, so this local MockWebServer takes its place. The JVM proxy setting sends
// every non-loopback request to it (tunnel-proxy mode: it answers CONNECT, then speaks TLS with a
// certificate made on demand by SniKeyManager for the host the client names via SNI, signed by a
// throw-away root that a temp PKCS12 named by javax.net.ssl.trustStore holds). It only serves the
// JSON it is given (answer / loadRoutes) and records each request for a test to read. close()
// restores the proxy selector and trust-store properties and stops the server.
package com.my.tv.testserver;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HeldCertificate;

public final class FakeServer implements Closeable {

    /** One request the app sent (CONNECTs are not kept); target is the path plus query as sent. */
    public record Recorded(String method, String host, String path, String target,
            Map<String, String> query, Map<String, String> form) {
    }

    private record Answer(int code, String json) {
    }

    private static final String[] TRUST_PROPS = {
            "javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword"};
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern PART_NAME =
            Pattern.compile("content-disposition:[^\r\n]*?;\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** Held so the quieter level stays: MockWebServer logs every request at INFO. */
    private static final java.util.logging.Logger SERVER_LOG = quiet(MockWebServer.class.getName());

    private final MockWebServer server = new MockWebServer();
    private final HeldCertificate root =
            new HeldCertificate.Builder().certificateAuthority(0).commonName("throw-away test root").build();
    private final SniKeyManager keyManager = new SniKeyManager(root);
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final List<Recorded> recorded = new CopyOnWriteArrayList<>();
    private final ProxySelector previousSelector = ProxySelector.getDefault();
    private final String[] previousTrust = new String[TRUST_PROPS.length];
    private final File trustStoreFile = File.createTempFile("test-truststore", ".p12");

    public FakeServer() throws Exception {
        trustStoreFile.deleteOnExit();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("test-root", root.certificate());
        try (OutputStream out = new FileOutputStream(trustStoreFile)) {
            ks.store(out, "changeit".toCharArray());
        }
        String[] trust = {trustStoreFile.getAbsolutePath(), "PKCS12", "changeit"};
        for (int i = 0; i < TRUST_PROPS.length; i++) {
            previousTrust[i] = System.setProperty(TRUST_PROPS[i], trust[i]);
        }
        server.useHttps(tlsSocketFactory(), true);
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1)); // keeps a Host: header
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!"CONNECT".equals(request.getMethod())) {
                    return respond(request);
                }
                try {
                    server.useHttps(tlsSocketFactory(), true); // read on this thread for this tunnel
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
                return peek();
            }

            // MockWebServer decides from peek() whether to switch to TLS after a CONNECT.
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start();

        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.getHostName(), server.getPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String h = uri.getHost();
                boolean loopback = h == null || h.equals("localhost") || h.startsWith("127.") || h.contains("::1");
                return Collections.singletonList(loopback ? Proxy.NO_PROXY : proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /** Answers requests whose path-plus-query contains match with json (200, application/json). */
    public void answer(String match, String json) {
        answer(match, 200, json);
    }

    public void answer(String match, int code, String json) {
        answers.put(match, new Answer(code, json));
    }

    /** Reads dir/routes.txt ("match TAB file.json" per line) and answers each match with that file. */
    public void loadRoutes(File dir) throws IOException {
        for (String line : Files.readAllLines(new File(dir, "routes.txt").toPath(), StandardCharsets.UTF_8)) {
            String route = line.strip();
            int tab = route.indexOf('\t');
            if (!route.isEmpty() && !route.startsWith("#")) {
                if (tab < 0) {
                    throw new IOException("routes.txt: no tab in line: " + line);
                }
                File file = new File(dir, route.substring(tab + 1).strip());
                answer(route.substring(0, tab).strip(), Files.readString(file.toPath(), StandardCharsets.UTF_8));
            }
        }
    }

    public List<Recorded> requests() {
        return new ArrayList<>(recorded);
    }

    /** The newest request whose path-plus-query contains match, or null. */
    public Recorded last(String match) {
        return requests().stream().filter(r -> r.target().contains(match)).reduce((a, b) -> b).orElse(null);
    }

    public int count(String match) {
        return (int) requests().stream().filter(r -> r.target().contains(match)).count();
    }

    @Override
    public void close() throws IOException {
        ProxySelector.setDefault(previousSelector);
        for (int i = 0; i < TRUST_PROPS.length; i++) {
            if (previousTrust[i] == null) {
                System.clearProperty(TRUST_PROPS[i]);
            } else {
                System.setProperty(TRUST_PROPS[i], previousTrust[i]);
            }
        }
        server.shutdown();
        trustStoreFile.delete();
    }

    /**
     * TLS of the provider that comes first now, taken again for each tunnel: Robolectric puts
     * Conscrypt first when a test starts, and from then on the JDK's own TLS can't serve.
     */
    private SSLSocketFactory tlsSocketFactory() throws GeneralSecurityException {
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(new KeyManager[] {keyManager}, null, null);
        return tls.getSocketFactory();
    }

    private MockResponse respond(RecordedRequest request) {
        String target = request.getPath();
        int q = target.indexOf('?');
        recorded.add(new Recorded(request.getMethod(), request.getHeader("Host"), q < 0 ? target : target.substring(0, q),
                target, urlDecoded(q < 0 ? "" : target.substring(q + 1)),
                form(request.getHeader("Content-Type"), request.getBody().clone().readUtf8())));
        // The longest match that fits (of equal ones, the alphabetically first).
        String best = answers.keySet().stream().filter(target::contains)
                .max(Comparator.comparingInt(String::length).thenComparing(Comparator.reverseOrder())).orElse(null);
        Answer answer = best == null ? null : answers.get(best);
        if (answer == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setResponseCode(answer.code())
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(answer.json());
    }

    private static Map<String, String> form(String contentType, String body) {
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            return urlDecoded(body);
        }
        Matcher boundary = BOUNDARY.matcher(type.startsWith("multipart/form-data") ? contentType : "");
        Map<String, String> fields = new LinkedHashMap<>();
        for (String part : boundary.find() ? body.split(Pattern.quote("--" + boundary.group(1))) : new String[0]) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find()) {
                String value = part.substring(split + 4);
                fields.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
        return Collections.unmodifiableMap(fields);
    }

    /** Decodes name=value pairs as a query is decoded (%XX and '+'), through OkHttp's HttpUrl. */
    private static Map<String, String> urlDecoded(String encoded) {
        HttpUrl url = HttpUrl.get("http://localhost/?" + encoded);
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < url.querySize(); i++) {
            if (!url.queryParameterName(i).isEmpty()) {
                String value = url.queryParameterValue(i);
                fields.put(url.queryParameterName(i), value == null ? "" : value);
            }
        }
        return Collections.unmodifiableMap(fields);
    }

    private static java.util.logging.Logger quiet(String name) {
        java.util.logging.Logger log = java.util.logging.Logger.getLogger(name);
        log.setLevel(java.util.logging.Level.WARNING);
        return log;
    }
}
