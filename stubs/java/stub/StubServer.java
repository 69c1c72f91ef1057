package stub;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game and statistics servers that the SDK calls (hosts under .example):
 * HTTPS on port 443 and HTTP on port 5601 of the address that stubs/hosts gives those names.
 * It keeps what it is sent in memory; each part registers its endpoints here.
 */
public final class StubServer {

    /** Every request received, in order. */
    public static final List<Request> received = new CopyOnWriteArrayList<>();
    /** Sessions issued by the channel endpoints: channel uid to token. */
    public static final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());

    private static HttpsServer https;
    private static HttpServer http;

    public static final class Request {
        public final String host;
        public final String path;
        public final String body;
        public final Map<String, String> params = new HashMap<>();

        Request(String host, String path, String query, String body) {
            this.host = host;
            this.path = path;
            this.body = body;
            parse(query);
            parse(body);
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) params.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    public static synchronized void start() throws Exception {
        if (https != null) return;
        InetAddress address = InetAddress.getByName("api.union-sdk.example");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress(address, 5601), 0);
        UnionStub.register();
        GaldarelStub.register();
        JqStub.register();
        https.start();
        http.start();
    }

    /** Serves a path on both ports; the handler's answer is sent as the body. */
    public static void route(String path, final Function<Request, String> handler) {
        com.sun.net.httpserver.HttpHandler h = exchange -> {
            String body = read(exchange.getRequestBody());
            Request request = new Request(exchange.getRequestHeaders().getFirst("Host"),
                    exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), body);
            received.add(request);
            byte[] answer;
            int status = 200;
            try {
                answer = handler.apply(request).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                status = 500;
                answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        };
        https.createContext(path, h);
        http.createContext(path, h);
    }

    /** Serves a path on both ports with a handler that writes its own headers and bytes (e.g. ranged files). */
    public static void routeExchange(String path, com.sun.net.httpserver.HttpHandler handler) {
        https.createContext(path, handler);
        http.createContext(path, handler);
    }

    /** The requests received on a path whose ac parameter is the given one. */
    public static int count(String path, String ac) {
        int n = 0;
        for (Request r : received) {
            if (r.path.equals(path) && ac.equals(r.param("ac"))) n++;
        }
        return n;
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private StubServer() {
    }
}
