// Stand-in for the Withings scale web service, which cannot be had here: its OAuth2 login page,
// which sends the browser on to the app's redirect address with a code, the token exchange, and
// measure?action=getmeas, answering the measure groups it holds. It holds one account and the
// measurements it is given (addMeasurement, or a file named on the command line). Plain Java:
//   java -cp target/classes standin.scale.ScaleServer [port] [file]
// File lines: "yyyy-MM-dd HH:mm weightKg [fatPercent]".
package standin.scale;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class ScaleServer {
    /** One weighing: when it was taken and when it reached the service (epoch seconds). */
    private static class Group {
        final long date, modified;
        final double weight;
        final Double fatRatio;

        Group(long date, long modified, double weight, Double fatRatio) {
            this.date = date;
            this.modified = modified;
            this.weight = weight;
            this.fatRatio = fatRatio;
        }
    }

    private final HttpServer server;
    private final String userId = String.valueOf(1000000 + new Random().nextInt(9000000));
    private final List<Group> groups = new ArrayList<>();
    /** Codes handed out by the login page, each with the client id and redirect it was given for. */
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();

    /** Serves on the loopback address; port 0 takes a free one. */
    public ScaleServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/oauth2_user/authorize2", this::authorize);
        server.createContext("/oauth2/token", this::token);
        server.createContext("/measure", this::measure);
        server.start();
    }

    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://localhost:" + address.getPort() + "/";
    }

    public String getUserId() {
        return userId;
    }

    public void stop() {
        server.stop(0);
    }

    /** A weighing taken at dateSeconds; a body composition scale also gives the fat ratio (%). */
    public synchronized void addMeasurement(long dateSeconds, double weightKg, Double fatRatio) {
        groups.add(new Group(dateSeconds, System.currentTimeMillis() / 1000, weightKg, fatRatio));
    }

    /**
     * No login is asked for: one Allow click approves the single account, unlike the real
     * service's sign-in page.
     */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String clientId = query.get("client_id"), redirect = query.get("redirect_uri");
        if (!"code".equals(query.get("response_type")) || clientId == null || redirect == null) {
            send(exchange, 400, "text/plain", "response_type=code, client_id and redirect_uri are required");
        } else if (query.containsKey("accept")) {
            String code = UUID.randomUUID().toString();
            synchronized (this) {
                codes.put(code, clientId + " " + redirect);
            }
            String state = query.containsKey("state") ? "&state=" + encode(query.get("state")) : "";
            exchange.getResponseHeaders().set("Location",
                    redirect + (redirect.contains("?") ? "&" : "?") + "code=" + encode(code) + state);
            send(exchange, 302, "text/plain", "");
        } else {
            StringBuilder form = new StringBuilder("<html><body><h1>Scale account</h1>"
                    + "<p>Let this app read your measurements?</p>"
                    + "<form method=\"get\" action=\"/oauth2_user/authorize2\">");
            for (Map.Entry<String, String> field : query.entrySet()) {
                form.append("<input type=\"hidden\" name=\"").append(html(field.getKey()))
                        .append("\" value=\"").append(html(field.getValue())).append("\">");
            }
            form.append("<button name=\"accept\" value=\"1\">Allow</button></form></body></html>");
            send(exchange, 200, "text/html; charset=utf-8", form.toString());
        }
    }

    /**
     * Only grant_type=authorization_code is accepted and client_secret is never checked. The
     * refresh_token handed out is not stored, so a refresh gets invalid_grant, unlike the real
     * service.
     */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String given;
        synchronized (this) {
            given = codes.remove(String.valueOf(form.get("code")));
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !"authorization_code".equals(form.get("grant_type"))
                || given == null || !given.equals(form.get("client_id") + " " + form.get("redirect_uri"))) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            // Tokens stay valid for the life of the server, although expires_in says 10800
            // seconds.
            tokens.add(token);
        }
        send(exchange, 200, "application/json", "{\"access_token\":\"" + token + "\",\"refresh_token\":\""
                + UUID.randomUUID() + "\",\"token_type\":\"Bearer\",\"expires_in\":10800,"
                + "\"scope\":\"user.metrics\",\"userid\":\"" + userId + "\"}");
    }

    private void measure(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        synchronized (this) {
            if (!authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
                send(exchange, 401, "application/json", "{\"status\":401,\"error\":\"invalid_token\"}");
                return;
            }
        }
        if (!"getmeas".equals(query.get("action"))) {
            send(exchange, 400, "application/json", "{\"status\":2555,\"error\":\"unknown action\"}");
            return;
        }
        // Only lastupdate and category filter the groups. Startdate, enddate, meastype and offset
        // are ignored, and no paging fields are returned, unlike the real getmeas.
        long lastUpdate = Long.parseLong(query.getOrDefault("lastupdate", "0"));
        StringBuilder json = new StringBuilder("{\"status\":0,\"body\":{\"updatetime\":")
                .append(System.currentTimeMillis() / 1000).append(",\"timezone\":\"UTC\",\"measuregrps\":[");
        String separator = "";
        // Category 1 is real measurements, the only kind held here
        boolean real = "1".equals(query.getOrDefault("category", "1"));
        synchronized (this) {
            for (int i = 0; i < groups.size(); i++) {
                Group group = groups.get(i);
                if (group.modified <= lastUpdate || !real) {
                    continue;
                }
                // Groups lack the created and modified fields the real service sends, and grpid is
                // just the list position plus one.
                json.append(separator).append("{\"grpid\":").append(i + 1).append(",\"attrib\":0,\"date\":")
                        .append(group.date).append(",\"category\":1,\"measures\":[").append(measure(1, group.weight));
                if (group.fatRatio != null) {
                    json.append(',').append(measure(6, group.fatRatio))
                            .append(',').append(measure(8, group.weight * group.fatRatio / 100));
                }
                json.append("]}");
                separator = ",";
            }
        }
        send(exchange, 200, "application/json", json.append("]}}").toString());
    }

    /** Values go out as integers scaled by 10^unit, as the service sends them. */
    private static String measure(int type, double value) {
        return "{\"value\":" + Math.round(value * 1000) + ",\"type\":" + type + ",\"unit\":-3}";
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                fields.put(decode(equals < 0 ? pair : pair.substring(0, equals)),
                        equals < 0 ? "" : decode(pair.substring(equals + 1)));
            }
        }
        return fields;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ScaleServer server = new ScaleServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        if (args.length > 1) {
            DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US);
            for (String line : Files.readAllLines(Paths.get(args[1]))) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 3 || line.startsWith("#")) {
                    continue;
                }
                long date = LocalDateTime.parse(parts[0] + " " + parts[1], format)
                        .atZone(ZoneId.systemDefault()).toEpochSecond();
                server.addMeasurement(date, Double.parseDouble(parts[2]),
                        parts.length > 3 ? Double.valueOf(parts[3]) : null);
            }
        }
        System.out.println("Scale stand-in at " + server.getUrl() + " (user " + server.getUserId() + ", "
                + server.groups.size() + " measurements)");
    }
}
