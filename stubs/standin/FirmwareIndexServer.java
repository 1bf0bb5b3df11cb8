/*
 * Stand-in for the firmware index server, which can't be had here: a small working replacement.
 * It serves, over HTTPS on this machine, the JSON index that FirmwareUpdateDialog reads (name,
 * href, hash.SHA-512, time.UTC, size.byte, size.unit), computed from the .zip files of a folder,
 * and each file at its href. The JVM's jdk.net.hosts.file (stubs/standin/hosts) points the app's
 * host name at 127.0.0.1 and its trust store (firmware-index-trust.p12) holds this server's own
 * certificate; pom.xml sets both for tests and the start command.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FirmwareIndexServer implements AutoCloseable {
    public static final String HOST = "firmware-index.example";
    private final HttpsServer server;
    private final File folder;

    /** Serves the .zip files of folder on 127.0.0.1:443. */
    public FirmwareIndexServer(File folder) throws Exception {
        this.folder = folder;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/standin/firmware-index.p12")) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.endsWith(".zip")) {
            File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        } else {
            body = index(path).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String index(String path) throws IOException {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray index = new JSONArray();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".zip"));
        try {
            for (File file : files == null ? new File[0] : files) {
                byte[] data = Files.readAllBytes(file.toPath());
                StringBuilder hash = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-512").digest(data)) {
                    hash.append(String.format("%02x", b));
                }
                index.put(new JSONObject()
                        .put("name", file.getName())
                        .put("href", "https://" + HOST + path.substring(0, path.lastIndexOf('/') + 1) + file.getName())
                        .put("hash", new JSONObject().put("SHA-512", hash))
                        .put("time", new JSONObject().put("UTC", utc.format(new Date(file.lastModified()))))
                        .put("size", new JSONObject().put("byte", data.length).put("unit", "B")));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        return index.toString();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
