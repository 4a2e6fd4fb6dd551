package com.lanviza.byapps;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Test helper: serves every http(s) host the app names from one loopback server, so no request
 * leaves this machine. Replies are set per path; requests are recorded as {host, path, body}.
 */
public final class LoopbackServer {

    static final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    static final List<String[]> requests = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    private LoopbackServer() {
    }

    /** Starts the server once per JVM and routes the app's hosts to it. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            requests.add(new String[] {exchange.getRequestHeaders().getFirst("X-Original-Host"), path, body});
            byte[] out = replies.getOrDefault(path, new byte[0]);
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("loopback.port", String.valueOf(server.getAddress().getPort()));
        if (System.getProperty("loopback.routed") == null) {
            System.setProperty("loopback.routed", "yes");
            final URL plainHttp = new URL("http://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                    : new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL u) throws IOException {
                            URL local = new URL(plainHttp, "http://127.0.0.1:" + System.getProperty("loopback.port") + u.getFile());
                            URLConnection connection = local.openConnection();
                            connection.setRequestProperty("X-Original-Host", u.getHost());
                            return connection;
                        }
                    });
        }
    }

    /** Sets the reply for a path such as "/API5.0/app_log.php". */
    public static void reply(String path, String body) {
        replies.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(String path, byte[] body) {
        replies.put(path, body);
    }

    /** The last request to a path ending with this suffix, or null: {host, path, form body}. */
    public static String[] lastRequest(String pathSuffix) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i)[1].endsWith(pathSuffix)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public static void reset() {
        replies.clear();
        requests.clear();
    }
}
