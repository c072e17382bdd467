package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the publisher's more-apps feed server, which cannot be reached here: an HTTPS
 * server on 127.0.0.1:443 serving the feeds and their icon from the files in feed.dir.
 */
public final class MoreAppsFeedServer {

    private static final String PATH_PREFIX = "/api/more-apps/";
    /** Marks the JVM as served even when this class is loaded again by another class loader. */
    private static final String STARTED_PROPERTY = "feed.server.started";
    private static final Map<String, String> CONTENT_TYPES = new HashMap<>();

    static {
        CONTENT_TYPES.put("lang-en.json", "application/json; charset=utf-8");
        CONTENT_TYPES.put("lang-pt.json", "application/json; charset=utf-8");
        CONTENT_TYPES.put("icon.png", "image/png");
    }

    private MoreAppsFeedServer() {
    }

    /**
     * Starts the server once per JVM on daemon threads; later calls do nothing. It reads the
     * system properties feed.keystore (a PKCS12 key store, required), feed.keystore.password
     * (default "changeit") and feed.dir (default "stubs/more-apps").
     *
     * @throws IllegalStateException if the key store cannot be read or the port cannot be bound
     */
    public static synchronized void start() {
        if (System.getProperty(STARTED_PROPERTY) != null) {
            return;
        }
        try {
            final HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "more-apps-feed-server");
                    thread.setDaemon(true);
                    return thread;
                }
            }));
            server.createContext(PATH_PREFIX, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            // The server's dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            }, "more-apps-feed-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty(STARTED_PROPERTY, "true");
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("The more-apps feed server did not start", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while starting the more-apps feed server", e);
        }
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        String keyStorePath = System.getProperty("feed.keystore");
        if (keyStorePath == null) {
            throw new IllegalStateException("The system property feed.keystore is not set");
        }
        char[] password = System.getProperty("feed.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /** GET of a known file answers it; anything else answers 404 with no body. */
    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(PATH_PREFIX.length());
            String contentType = CONTENT_TYPES.get(name);
            Path file = Paths.get(System.getProperty("feed.dir", "stubs/more-apps"), name);
            if (!"GET".equals(exchange.getRequestMethod()) || contentType == null || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
