/*
 * Working replacement of the app's cloud account server, for the tests and the README's start (not a
 * stand-in with canned answers: what one call stores, the next reads). It answers every path the app
 * calls (CloudApi) under every placeholder host name the app uses: the JVM resolves those names to this
 * machine through the hosts file stubs/server/hosts (-Djdk.net.hosts.file), and the server listens on
 * port 80 (http) and 443 (https, with the certificate the build makes in target/netfake, trusted by the
 * tests through -Djavax.net.ssl.trustStore). JDK classes (com.sun.net.httpserver) and org.json only.
 *
 * Tests call CloudServer.ensureRunning(); alone it runs with main() (see the README).
 *
 * System properties: cloudserver.httpPort (80), cloudserver.httpsPort (443), cloudserver.keystore (JKS
 * with the server key; without it no https), cloudserver.storepass (changeit), cloudserver.external
 * (true: only wait for a server started elsewhere), cloudserver.platformIp (127.0.0.1, the platform
 * address getUserServerIP hands out), cloudserver.cameras (a cameras.json file when /cameras.json is not
 * on the class path), cloudserver.clientVersion (1.0, the latest client version).
 *
 * Besides the app's paths: GET /__ping, GET /__log (the server's log; ?clear empties it; mailed reset
 * codes and captcha digits appear there) and POST /__reset (forget all users and what they stored).
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CloudServer {

    private static final String PING_REPLY = "cloud-server";
    private static final int LOG_LINES = 2000;
    private static final Deque<String> LOG = new ArrayDeque<>();

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;
    private static CloudData data;
    private static CloudApi api;

    private CloudServer() {
    }

    static int httpPort() {
        return Integer.getInteger("cloudserver.httpPort", 80);
    }

    static int httpsPort() {
        return Integer.getInteger("cloudserver.httpsPort", 443);
    }

    /**
     * Makes sure a server answers on this machine: does nothing when one already answers the ping (from
     * this or another class loader, or another process), else starts one in this JVM. Safe to call from
     * every test class.
     */
    public static synchronized void ensureRunning() {
        if (ping()) {
            return;
        }
        if (Boolean.getBoolean("cloudserver.external")) {
            waitForPing(30000);
            return;
        }
        try {
            start();
        } catch (IOException e) {
            // Another class loader may have bound the ports a moment ago.
            if (!waitForPing(5000)) {
                throw new IllegalStateException("cloud server replacement cannot start: " + e, e);
            }
        }
    }

    /** Starts the server in this JVM (http, and https when a key store is given). */
    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        data = new CloudData();
        api = new CloudApi(data);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cloud-server");
            thread.setDaemon(true);
            return thread;
        });
        String keystore = System.getProperty("cloudserver.keystore");
        SSLContext ssl = null;
        if (keystore != null && new java.io.File(keystore).isFile()) {
            ssl = sslContext(keystore, System.getProperty("cloudserver.storepass", "changeit"));
        } else {
            log("no key store (-Dcloudserver.keystore=" + keystore + "): https is off");
        }
        // Robolectric puts Conscrypt in as provider #1 and leaves it there. The JDK's TLS server code
        // then fails in its first SSLEngine (Conscrypt's EC parameters). Take Conscrypt out while the
        // servers start and JSSE initialises (one engine made at once), then put it back where it was.
        int conscryptAt = -1;
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Provider[] providers = Security.getProviders();
            for (int i = 0; i < providers.length; i++) {
                if (providers[i] == conscrypt) {
                    conscryptAt = i + 1;
                }
            }
            Security.removeProvider("Conscrypt");
        }
        try {
            HttpServer plain = HttpServer.create(new InetSocketAddress(httpPort()), 50);
            plain.createContext("/", new Dispatcher(false));
            plain.setExecutor(executor);
            HttpsServer secure = null;
            if (ssl != null) {
                try {
                    secure = HttpsServer.create(new InetSocketAddress(httpsPort()), 50);
                } catch (IOException e) {
                    plain.stop(0);
                    throw e;
                }
                secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
                secure.createContext("/", new Dispatcher(true));
                secure.setExecutor(executor);
                ssl.createSSLEngine().getSession();
            }
            plain.start();
            if (secure != null) {
                secure.start();
            }
            http = plain;
            https = secure;
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, conscryptAt);
            }
        }
        StringBuilder paths = new StringBuilder();
        for (String path : api.paths()) {
            paths.append(' ').append(path);
        }
        log("cloud server replacement on http :" + httpPort() + (https != null ? ", https :" + httpsPort() : "")
                + ", " + data.cameras.size() + " cameras; paths:" + paths);
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private static SSLContext sslContext(String keystore, String password) throws IOException {
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore store = KeyStore.getInstance("JKS");
            store.load(in, password.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(store, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("cannot use key store " + keystore + ": " + e, e);
        }
    }

    /** True when a cloud server answers GET /__ping on 127.0.0.1 (raw socket: no name lookup, no proxy). */
    static boolean ping() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", httpPort()), 1000);
            socket.setSoTimeout(2000);
            OutputStream out = socket.getOutputStream();
            out.write(("GET /__ping HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream in = socket.getInputStream();
            StringBuilder text = new StringBuilder();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1 && text.length() < 8192) {
                text.append(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
            }
            return text.indexOf(PING_REPLY) >= 0;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean waitForPing(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (ping()) {
                return true;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return ping();
    }

    /** A line of the server's log: printed to stdout and kept for GET /__log. */
    static void log(String line) {
        String stamped = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [cloud-server] " + line;
        System.out.println(stamped);
        synchronized (LOG) {
            LOG.addLast(stamped);
            while (LOG.size() > LOG_LINES) {
                LOG.removeFirst();
            }
        }
    }

    private static String logText(boolean clear) {
        synchronized (LOG) {
            StringBuilder text = new StringBuilder();
            for (String line : LOG) {
                text.append(line).append('\n');
            }
            if (clear) {
                LOG.clear();
            }
            return text.toString();
        }
    }

    private static final class Dispatcher implements HttpHandler {
        private final boolean secure;

        Dispatcher(boolean secure) {
            this.secure = secure;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getQuery();
                if ("/__ping".equals(path)) {
                    send(exchange, new CloudApi.Reply(200, "text/plain", PING_REPLY.getBytes(StandardCharsets.UTF_8)));
                    return;
                }
                if ("/__log".equals(path)) {
                    boolean clear = query != null && query.contains("clear");
                    send(exchange, new CloudApi.Reply(200, "text/plain; charset=utf-8",
                            logText(clear).getBytes(StandardCharsets.UTF_8)));
                    return;
                }
                if ("/__reset".equals(path)) {
                    synchronized (data) {
                        data.clear();
                    }
                    log("reset: all users and what they stored are gone");
                    send(exchange, new CloudApi.Reply(200, "text/plain", "reset".getBytes(StandardCharsets.UTF_8)));
                    return;
                }
                Request request = Request.read(exchange, secure);
                CloudApi.Reply reply = api.handle(request);
                String shown = reply.contentType.startsWith("application/json")
                        ? new String(reply.body, StandardCharsets.UTF_8) : reply.contentType + ", " + reply.body.length + " bytes";
                if (shown.length() > 600) {
                    shown = shown.substring(0, 600) + "...";
                }
                log((secure ? "https " : "http ") + request.method + " " + request.host + request.path
                        + " session=" + request.cookie("PHPSESSID") + " " + abbreviate(request.body) + " -> " + reply.status + " " + shown);
                send(exchange, reply);
            } catch (Throwable t) {
                log("error on " + exchange.getRequestURI() + ": " + t);
                t.printStackTrace(System.out);
                byte[] body = CloudApi.reply(1, "Server error: " + t, "").toString().getBytes(StandardCharsets.UTF_8);
                send(exchange, new CloudApi.Reply(500, "application/json; charset=utf-8", body));
            } finally {
                exchange.close();
            }
        }

        private static String abbreviate(String text) {
            return text.length() > 400 ? text.substring(0, 400) + "..." : text;
        }

        private static void send(HttpExchange exchange, CloudApi.Reply reply) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> header : reply.headers.entrySet()) {
                exchange.getResponseHeaders().add(header.getKey(), header.getValue());
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    int step = reply.bytesPerTenth > 0 ? reply.bytesPerTenth : reply.body.length;
                    for (int sent = 0; sent < reply.body.length; sent += step) {
                        if (sent > 0) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                throw new IOException(e);
                            }
                        }
                        out.write(reply.body, sent, Math.min(step, reply.body.length - sent));
                        out.flush();
                    }
                }
            }
        }
    }

    /**
     * Runs the server alone until the process is stopped. Example (after the build made the classes and
     * target/netfake/server.jks; as root for ports 80 and 443):
     * java -cp target/test-classes:stubs/resources:&lt;android-all jar&gt; -Dcloudserver.keystore=target/netfake/server.jks stub.server.CloudServer
     */
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }
}
