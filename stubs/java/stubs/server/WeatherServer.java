/*
 * Stands in for the weather server that WeatherIndicator (com.welvador.controls.weather) asks at
 * http://weather-api.example/HOTEL_APP/Weather/api/response_type/json/, which can't be had.
 * Answers today's temperature and weather title from stubs/data/weather.tsv (one line a weekday),
 * read again on every request, on loopback only.
 * Start: java stubs/java/stubs/server/WeatherServer.java [port, default 80] [data file]
 * The control reaches it through stubs/hosts (weather-api.example -> 127.0.0.1, read by the JVM's
 * jdk.net.hosts.file setting); its URL names no port, so the server listens on 80.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

public class WeatherServer {
    private static final String PATH = "/HOTEL_APP/Weather/api/response_type/";

    private final File data;

    public WeatherServer(File data) {
        this.data = data;
    }

    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        WeatherServer weather = new WeatherServer(data);
        server.createContext(PATH, weather::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File data = new File(args.length > 1 ? args[1] : "stubs/data/weather.tsv");
        start(port, data);
        System.out.println("weather server on 127.0.0.1:" + port + " from " + data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestURI().getPath().substring(PATH.length()).replace("/", "");
        String[] today = null;
        if ("json".equals(type)) {
            int weekday = LocalDate.now().getDayOfWeek().getValue();
            for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (!line.startsWith("#") && f.length >= 3 && f[0].trim().equals(weekday + "")) {
                    today = f;
                }
            }
        }
        byte[] body;
        int status;
        if (today == null) {
            status = 404;
            body = ("json".equals(type) ? "no weather for today" : "unknown response type: " + type)
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            status = 200;
            body = ("{\"wendu\":" + quote(today[1].trim()) + ",\"week\":{\"img_title_single\":"
                    + quote(today[2].trim()) + "}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
