/*
 * Stands in for the museum portal that MyNetworker.DOMAIN names (its museum lookup by location, phone
 * login codes, share reports, beacon guide pictures and exhibits, and its web pages), which can't be had.
 * Answers from stubs/data/portal.tsv and from what it is sent, on loopback only. A login code is a text
 * message to the phone: here it goes to this server's own log. Payment checks answer unpaid.
 * Start: java stubs/java/stubs/server/PortalServer.java [port] [data file] [keystore password]
 * The app reaches it through its setting key_cur_domain = http://127.0.0.1:<port>/apiv2
 * With a keystore it also answers https on port 443 for the beacon guide's fixed picture host
 * (guide.example, mapped to loopback by stubs/hosts): the keystore's certificate must name it, and the
 * app trusts it through -Djavax.net.ssl.trustStore=<keystore>.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalServer {
    private static final Pattern PATH = Pattern.compile("^(.*?)/(index|login|pay|mp|vguide)/(.*)$");

    private final List<String[]> museums = new ArrayList<>();
    private final List<String[]> guides = new ArrayList<>();
    private final Map<String, String[]> exhibits = new HashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final List<HttpServer> servers = new ArrayList<>();

    public PortalServer(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f[0].equals("museum")) museums.add(f);
            else if (f[0].equals("guide")) guides.add(f);
            else if (f[0].equals("exhibit")) exhibits.put(f[1], f);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/data/portal.tsv");
        PortalServer portal = new PortalServer(data);
        port = portal.start(port);
        System.out.println("portal on http://127.0.0.1:" + port + "/apiv2");
        if (args.length > 2) {
            portal.startHttps(443, args[2], (args.length > 3 ? args[3] : "changeit").toCharArray());
            System.out.println("guide pictures on https://guide.example/vguide/");
        }
    }

    /** Starts on loopback; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        return serve(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /** Answers the same over https on loopback with the keystore's key and certificate. Returns the port. */
    public int startHttps(int port, String keystore, char[] password) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return serve(https);
    }

    private int serve(HttpServer server) {
        server.createContext("/", this::handle);
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    /** The text message a phone would receive; this stand-in writes it to its log. */
    protected void sendText(String phone, String text) {
        log("SMS to " + phone + ": " + text);
    }

    protected void log(String line) {
        System.out.println(line);
    }

    private void handle(HttpExchange ex) throws IOException {
        Matcher m = PATH.matcher(ex.getRequestURI().getPath());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        log("portal: " + ex.getRequestURI());
        if (!m.matches()) {
            reply(ex, 404, "text/plain", "not found");
            return;
        }
        String base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + m.group(1);
        String path = m.group(2) + "/" + m.group(3);
        if (path.endsWith(".png")) {
            reply(ex, 200, "image/png", png(path.hashCode()));
        } else if (path.equals("index/getgeomuseum.html") || path.equals("index/changegeomuseum.html")) {
            String[] mu = nearest(q.getOrDefault("location", ""));
            boolean adv = mu[6].equals("1") && !mu[1].equals(q.get("lastid"));
            reply(ex, 200, "application/json", "{\"indextype\":" + mu[4]
                    + ",\"indexurl\":\"" + (mu[4].equals("1") ? base + mu[5] : "") + "\",\"museumid\":\"" + mu[1]
                    + "\",\"advflag\":" + (adv ? 1 : 0)
                    + ",\"imgurl\":\"" + base + "/vguide/advertisement/adv_" + mu[1] + ".png"
                    + "\",\"url\":\"" + base + "/index/advert.html?museumid=" + mu[1] + "\"}");
        } else if (path.equals("login/getphonecode.html")) {
            String phone = q.getOrDefault("phonenum", "");
            boolean ok = phone.matches("\\+?\\d{5,15}");
            if (ok) {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                sendText(phone, "您的验证码：" + code);
            }
            reply(ex, 200, "text/plain", ok ? "1" : "0");
        } else if (path.equals("login/phoneregister.html")) {
            String code = q.get("code");
            boolean ok = code != null && codes.remove(q.getOrDefault("phonenum", ""), code);
            reply(ex, 200, "text/plain", ok ? "1" : "0");
        } else if (path.equals("index/sharesuccess.html")) {
            log("share reported: type " + q.get("type") + " by user " + q.get("userid"));
            reply(ex, 200, "text/plain", "1");
        } else if (path.equals("index/appinitial.html")) {
            reply(ex, 200, "application/json", "{\"domain\":\"" + base + "\"}");
        } else if (path.equals("login/nftinitial.html")) {
            reply(ex, 200, "text/plain", "1");
        } else if (path.equals("mp/bluetoothguide.html")) {
            StringBuilder sb = new StringBuilder();
            for (String[] g : guides) {
                if (g[1].equals(q.get("museumid"))) {
                    sb.append(sb.length() == 0 ? "" : ",").append("{\"image\":\"").append(g[2]).append("\"}");
                }
            }
            reply(ex, 200, "application/json", "{\"images\":[" + sb + "]}");
        } else if (path.equals("mp/exhibit")) {
            String[] e = exhibits.get(q.getOrDefault("id", ""));
            reply(ex, 200, "application/json", e == null ? "{\"result\":0}"
                    : "{\"result\":1,\"id\":\"" + e[1] + "\",\"exhibit\":{\"id\":\"" + e[1] + "\",\"museumid\":\"" + e[2]
                    + "\",\"exhibitionid\":\"" + e[3] + "\",\"name\":\"" + e[5] + "\"},\"exhibitlang\":{\"exhibitid\":\""
                    + e[1] + "\",\"name\":\"" + e[5] + "\",\"audio\":\"" + e[4] + "\"}}");
        } else if (path.endsWith(".html")) {
            reply(ex, 200, "text/html; charset=utf-8", page(base, path, q));
        } else {
            reply(ex, 404, "text/plain", "not found");
        }
    }

    /** The museum nearest to "lat,lon"; the first one when the location can't be read. */
    private String[] nearest(String location) {
        String[] best = museums.get(0);
        try {
            String[] ll = location.split(",");
            double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]);
            double bestD = Double.MAX_VALUE;
            for (String[] mu : museums) {
                double dLat = Double.parseDouble(mu[2]) - lat;
                double dLon = (Double.parseDouble(mu[3]) - lon) * Math.cos(Math.toRadians(lat));
                double d = dLat * dLat + dLon * dLon;
                if (d < bestD) {
                    bestD = d;
                    best = mu;
                }
            }
        } catch (RuntimeException e) {
            log("portal: unreadable location " + location);
        }
        return best;
    }

    /** A plain page: its name, what it was sent and, for a museum, its pictures; the app's calls are shown. */
    private String page(String base, String path, Map<String, String> q) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=utf-8><script>function show(n,a){"
                + "document.getElementById('out').textContent=n+' '+[].join.call(a,',')}");
        for (String f : new String[]{"wxlogin", "alilogin", "fillcode", "webAlert", "checkunicommrst", "getunicomminforst"}) {
            sb.append("function ").append(f).append("(){show('").append(f).append("',arguments)}");
        }
        sb.append("</script></head><body><h3>").append(path).append("</h3>");
        for (Map.Entry<String, String> e : q.entrySet()) {
            sb.append("<p>").append(e.getKey()).append(": ").append(e.getValue().replace("<", "&lt;")).append("</p>");
        }
        if (path.startsWith("pay/")) {
            sb.append("<p>paid: ").append(path.equals("pay/checkpay.html") ? "0" : q.getOrDefault("result", "0")).append("</p>");
        }
        for (String[] mu : museums) {
            if (mu[1].equals(q.get("museumid"))) {
                sb.append("<h2>").append(mu[7]).append("</h2>");
                for (int i = 1; i <= 2; i++) {
                    sb.append("<img src='").append(base).append("/vguide/museum/").append(mu[1]).append('_').append(i).append(".png'>");
                }
            }
        }
        return sb.append("<p id=out></p></body></html>").toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        reply(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A 16x16 PNG of one colour taken from the seed. */
    private static byte[] png(int seed) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < 16; y++) {
                z.write(0);
                for (int x = 0; x < 16; x++) {
                    z.write(seed >> 16);
                    z.write(seed >> 8);
                    z.write(seed);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int4(out, data.length);
        out.write(t);
        out.write(data);
        int4(out, crc.getValue());
    }

    private static void int4(ByteArrayOutputStream out, long v) {
        out.write(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v}, 0, 4);
    }
}
