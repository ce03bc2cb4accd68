/*
 * Stands in for the SIM identity operator's backend that com.tools.unicomsdk.Constants.BASE_URL names
 * (https://supersim.wo.cn:40012/profile: party/authorizationForRead, party/notifyReadData), a sign-in
 * service that can't be had. It lets the SDK run: authorizationForRead answers the card's read-confirm
 * command with this server's own ECDSA P-256 signature (r||s, 64 bytes) over the request, which no real
 * card would accept; notifyReadData logs the report. Loopback only.
 * Start (it needs a certificate for the name; the portal's guide host, guide.example, shares it):
 *   keytool -genkeypair -keystore /tmp/loopback.p12 -storepass changeit -alias loopback -keyalg EC \
 *     -groupname secp256r1 -dname CN=guide.example -ext SAN=dns:guide.example,dns:supersim.wo.cn -validity 30
 *   java stubs/java/stubs/server/UnicomBackendServer.java [port, default 40012] [keystore] [password]
 * The SDK reaches it through stubs/hosts (supersim.wo.cn -> 127.0.0.1, the JVM's jdk.net.hosts.file)
 * and trusts it through -Djavax.net.ssl.trustStore=/tmp/loopback.p12 -Djavax.net.ssl.trustStorePassword=changeit
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UnicomBackendServer {
    private static final String ROOT = "/profile/party/";
    // The read-confirm command header: CLA INS P1 P2 and Lc = 64, the length of the sign
    private static final String CONFIRM_COMMAND = "0054000040";

    private final KeyPair signKey;

    public UnicomBackendServer() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        signKey = gen.generateKeyPair();
    }

    public static HttpsServer start(int port, String keystore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        UnicomBackendServer backend = new UnicomBackendServer();
        server.createContext(ROOT, backend::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 40012;
        String keystore = args.length > 1 ? args[1] : "/tmp/loopback.p12";
        char[] password = (args.length > 2 ? args[2] : "changeit").toCharArray();
        start(port, keystore, password);
        System.out.println("operator backend on https://127.0.0.1:" + port + ROOT + " with " + keystore);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(query);
        String name = exchange.getRequestURI().getPath().substring(ROOT.length());
        System.out.println(name + " " + params);
        String body;
        if ("authorizationForRead".equals(name)) {
            body = authorizationForRead(params);
        } else if ("notifyReadData".equals(name)) {
            body = "{\"code\":\"0000\",\"message\":\"received\"}";
        } else {
            body = "{\"code\":\"404\",\"message\":\"unknown call " + name + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String authorizationForRead(Map<String, String> p) {
        for (String key : new String[]{"appId", "appName", "pkaInput", "pkc", "reqType", "parametersDigest", "encMessage"}) {
            if (p.get(key) == null || p.get(key).isEmpty()) {
                return "{\"code\":\"1001\",\"message\":\"missing " + key + "\"}";
            }
        }
        try {
            Signature s = Signature.getInstance("SHA256withECDSAinP1363Format");
            s.initSign(signKey.getPrivate());
            s.update((p.get("appId") + p.get("pkc") + p.get("reqType") + p.get("parametersDigest")
                    + p.get("encMessage")).getBytes(StandardCharsets.UTF_8));
            String sign = HexFormat.of().withUpperCase().formatHex(s.sign());
            return "{\"code\":\"0000\",\"message\":\"ok\",\"data\":{\"data\":\"" + CONFIRM_COMMAND
                    + "\",\"sign\":\"" + sign + "\"}}";
        } catch (Exception e) {
            return "{\"code\":\"500\",\"message\":\"sign failed: " + e + "\"}";
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
