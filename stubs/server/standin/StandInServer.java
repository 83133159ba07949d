// Stand-in for the app's servers (the API-list service, the endpoints its list names, the ad
// networks' fills and the images ads point at), for tests and the start command only.
// HTTPS on port 443 of the address api.policy-service.example resolves to (-Djdk.net.hosts.file);
// its certificate (stubs/server/server.jks, password changeit) covers api.policy-service.example
// and ads.stand-in.example and is signed by the stand-in CA (src/main/assets/ca.crt.der, trusted
// by stubs/server/truststore.jks; the CA's key is in stubs/server/ca.jks for new certificates).
// It serves only what its inventory file holds and keeps every request it is sent:
//   "apiList": [[{"name": ..., "url": ...}, ...], ...]  groups of entries; POST /getapis/proto
//       answers them as a SignedApiList signed SHA1withRSA with the key in stubs/server/lbesec.jks
//       (certificate src/main/assets/lbesec.pem), wrapped as ApiUrlResolver unwraps it
//       (gzip, Base64, space padding, AES/ECB). The request is unwrapped the same way and must
//       parse as an ApiRequest, else 400. "apiListSignature" (Base64), when present, is sent
//       in place of the real signature.
//   "responses": {path: JSON body}  served with 200 for any method.
//   "files": {path: file relative to the inventory}  served with 200.
//   anything else: PUT/POST 200 with an empty body, other methods 404.
// Paths are matched without the query. The AES here is javax.crypto's, so the app's own AES is
// checked against it; the key is derived by the same expression as the app's. The key stores are
// read from stubs/server under the working directory (the project root for tests and the start).
package standin;

import ad.policy.ApiEntry;
import ad.policy.ApiGroup;
import ad.policy.ApiGroupList;
import ad.policy.ApiRequest;
import ad.policy.ProtoMessage;
import ad.policy.SignedApiList;

import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer implements HttpHandler {
    private static final File KEYS = new File("stubs/server");
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final File inventoryDir;
    private final JSONObject inventory;
    private final List<Received> received = new ArrayList<>();
    private HttpsServer server;
    private ExecutorService executor;

    /**
     * One request as the server got it. headers is case-insensitive in its names.
     */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Received(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /**
         * The body zlib-inflated, as UTF-8 text (the event report's form).
         */
        public String inflated() throws IOException {
            return new String(readAll(new InflaterInputStream(new ByteArrayInputStream(body))), StandardCharsets.UTF_8);
        }
    }

    private StandInServer(File inventoryFile) throws Exception {
        inventoryDir = inventoryFile.getAbsoluteFile().getParentFile();
        inventory = new JSONObject(new String(Files.readAllBytes(inventoryFile.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Starts a server serving the inventory file.
     */
    public static StandInServer start(File inventory) throws Exception {
        StandInServer standIn = new StandInServer(inventory);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore("server.jks"), PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        InetAddress address = InetAddress.getByName("api.policy-service.example");
        standIn.server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        standIn.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        standIn.server.createContext("/", standIn);
        standIn.executor = Executors.newCachedThreadPool();
        standIn.server.setExecutor(standIn.executor);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Every request so far, oldest first.
     */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String method = exchange.getRequestMethod();
            String path = uri.getPath();
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (received) {
                received.add(new Received(method, path, uri.getRawQuery(), exchange.getRequestHeaders(), body));
            }
            JSONObject responses = inventory.optJSONObject("responses");
            JSONObject files = inventory.optJSONObject("files");
            if ("/getapis/proto".equals(path) && "POST".equals(method) && inventory.has("apiList")) {
                byte[] answer;
                try {
                    answer = apiList(body);
                } catch (Exception e) {
                    answer = null;
                }
                send(exchange, answer == null ? 400 : 200, "application/octet-stream", answer);
            } else if (responses != null && responses.has(path)) {
                send(exchange, 200, "application/json",
                        String.valueOf(responses.get(path)).getBytes(StandardCharsets.UTF_8));
            } else if (files != null && files.has(path)) {
                String name = files.getString(path);
                String type = URLConnection.guessContentTypeFromName(name);
                send(exchange, 200, type == null ? "application/octet-stream" : type,
                        Files.readAllBytes(new File(inventoryDir, name).toPath()));
            } else if ("PUT".equals(method) || "POST".equals(method)) {
                send(exchange, 200, null, null);
            } else {
                send(exchange, 404, null, null);
            }
        } catch (Exception e) {
            send(exchange, 500, null, null);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /**
     * Reads the wrapped ApiRequest, then answers the inventory's list, signed and wrapped.
     */
    private byte[] apiList(byte[] requestBody) throws Exception {
        byte[] request = unwrap(requestBody);
        ProtoMessage.mergeFrom(new ApiRequest(), request, request.length);
        ApiGroupList groups = new ApiGroupList();
        JSONArray list = inventory.getJSONArray("apiList");
        groups.groups = new ApiGroup[list.length()];
        for (int g = 0; g < list.length(); g++) {
            JSONArray entries = list.getJSONArray(g);
            groups.groups[g] = new ApiGroup();
            groups.groups[g].apis = new ApiEntry[entries.length()];
            for (int e = 0; e < entries.length(); e++) {
                ApiEntry entry = new ApiEntry();
                entry.name = entries.getJSONObject(e).getString("name");
                entry.url = entries.getJSONObject(e).getString("url");
                groups.groups[g].apis[e] = entry;
            }
        }
        SignedApiList signed = new SignedApiList();
        signed.type = 1;
        signed.data = MessageNano.toByteArray(groups);
        if (inventory.has("apiListSignature")) {
            signed.signature = Base64.getDecoder().decode(inventory.getString("apiListSignature"));
        } else {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign((PrivateKey) keyStore("lbesec.jks").getKey("lbesec", PASSWORD));
            signature.update(signed.data);
            signed.signature = signature.sign();
        }
        return wrap(MessageNano.toByteArray(signed));
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        byte[] key = Long.toHexString(Double.doubleToLongBits(5648132.522500000000)).getBytes(StandardCharsets.ISO_8859_1);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    private static byte[] unwrap(byte[] body) throws Exception {
        String text = new String(cipher(Cipher.DECRYPT_MODE).doFinal(body), StandardCharsets.ISO_8859_1).trim();
        return readAll(new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text))));
    }

    private static byte[] wrap(byte[] message) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        OutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(message);
        gzip.close();
        StringBuilder text = new StringBuilder(Base64.getEncoder().encodeToString(zipped.toByteArray()));
        while (text.length() % 32 != 0) {
            text.append(' ');
        }
        return cipher(Cipher.ENCRYPT_MODE).doFinal(text.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static KeyStore keyStore(String name) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(KEYS, name))) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toByteArray();
    }
}
