/*
 * Stand-in for the verification server and the JWT login server, which can't be had here. It
 * listens on 127.0.0.1 at a free port and answers from what it is sent: the journeys of the API
 * keys in stubs/flows.properties, sessions opened by init, and the tokens it has issued.
 */
package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MultipartReader;
import okio.Okio;

public final class VerificationServer {

    /** One verification session: its journey, and how far it has come. */
    static final class Session {
        final List<String> steps;
        int position;

        Session(List<String> steps) {
            this.steps = steps;
        }

        boolean finished() {
            return position >= steps.size();
        }
    }

    private final HttpServer server;
    private final Map<String, List<String>> flows = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final String jwtUsername;
    private final String jwtPassword;
    /** Each refresh token issued, with the access token it last gave. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    public volatile int logins;
    public volatile int refreshes;

    /** Starts the stand-in; with a username and password the API takes only their JWTs. */
    public VerificationServer(String flowsFile, String jwtUsername, String jwtPassword) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(flowsFile)) {
            properties.load(in);
        }
        for (String key : properties.stringPropertyNames()) {
            flows.put(key, Arrays.asList(properties.getProperty(key).trim().split("\\s*,\\s*")));
        }
        this.jwtUsername = jwtUsername;
        this.jwtPassword = jwtPassword;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public String loginUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/jwt/login";
    }

    public String refreshUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/jwt/refresh";
    }

    /** Refuses every refresh token issued so far, as an expiry would. */
    public void expireRefreshTokens() {
        refreshTokens.clear();
    }

    /** Closes every open session, as a server restart or a session timeout would. */
    public void expireSessions() {
        sessions.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = readBody(exchange);
            if (path.equals("/jwt/login")) {
                login(exchange, form);
            } else if (path.equals("/jwt/refresh")) {
                refresh(exchange, form);
            } else if (jwtUsername != null && !authorized(exchange)) {
                error(exchange, 401, "a current access token is required", null, true);
            } else if (path.equals("/api/init")) {
                init(exchange, form);
            } else if (path.equals("/api/results")) {
                results(exchange, query(exchange).get("token"));
            } else {
                Session session = sessions.get(String.valueOf(form.get("token")));
                if (session == null) {
                    error(exchange, 401, "no open session for this token", null, true);
                } else if (path.equals("/api/upload")) {
                    upload(exchange, session, form);
                } else if (path.equals("/api/match") && form.containsKey("previous")) {
                    matchPrevious(exchange, session, form);
                } else {
                    step(exchange, session, path.substring("/api/".length()), form);
                }
            }
        } catch (RuntimeException e) {
            error(exchange, 400, String.valueOf(e.getMessage()), null, true);
        }
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        logins++;
        if (jwtUsername == null || !jwtUsername.equals(form.get("username")) || !jwtPassword.equals(form.get("password"))) {
            error(exchange, 401, "wrong username or password", null, true);
            return;
        }
        String refresh = UUID.randomUUID().toString();
        String access = UUID.randomUUID().toString();
        refreshTokens.put(refresh, access);
        reply(exchange, 200, json("access", access, "refresh", refresh));
    }

    private void refresh(HttpExchange exchange, Map<String, String> form) throws IOException {
        refreshes++;
        String refresh = String.valueOf(form.get("refresh"));
        if (!refreshTokens.containsKey(refresh)) {
            error(exchange, 401, "unknown refresh token", null, true);
            return;
        }
        String access = UUID.randomUUID().toString();
        refreshTokens.put(refresh, access);
        reply(exchange, 200, json("access", access));
    }

    private boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") && refreshTokens.containsValue(header.substring(7));
    }

    private void init(HttpExchange exchange, Map<String, String> form) throws IOException {
        List<String> steps = flows.get(String.valueOf(form.get("api_key")));
        if (steps == null) {
            error(exchange, 401, "unknown api key", null, true);
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(steps));
        Map<String, Object> body = json("token", token, "should_terminate", false);
        body.put("next_process", process(steps.get(0)));
        reply(exchange, 200, body);
    }

    /** extract, match or transliterate: the session's next step, with the part that it needs. */
    private void step(HttpExchange exchange, Session session, String endpoint, Map<String, String> form) throws IOException {
        if (session.finished() || !endpoint.equals(endpoint(session.steps.get(session.position)))) {
            error(exchange, 409, "the journey does not take " + endpoint + " now", null, true);
            return;
        }
        String step = session.steps.get(session.position);
        List<String> parts = step.equals("selfie") ? Arrays.asList("frame_1", "frame_2", "frame_3")
                : step.equals("transliterate") ? new ArrayList<>() : Arrays.asList(step);
        for (String part : parts) {
            if (!decodes(form.get(part))) {
                error(exchange, 200, "missing or unreadable image " + part, "E6129", false);
                return;
            }
        }
        session.position++;
        Map<String, Object> body = progress(session);
        // What was read from a front, which a generic ID's back carries on.
        if (step.equals("front")) body.put("front_data", json("side", step, "bytes", form.get(step).length()));
        reply(exchange, 200, body);
    }

    private void matchPrevious(HttpExchange exchange, Session session, Map<String, String> form) throws IOException {
        if (!decodes(form.get("selfie"))) {
            error(exchange, 200, "missing or unreadable image selfie", "E6129", false);
            return;
        }
        Session previous = sessions.get(form.get("previous"));
        boolean matches = previous != null && previous != session && previous.finished();
        reply(exchange, 200, json("should_terminate", false, "overall_status", matches ? 1 : 0));
    }

    private void upload(HttpExchange exchange, Session session, Map<String, String> form) throws IOException {
        for (Map.Entry<String, String> part : form.entrySet()) {
            if (part.getKey().startsWith("doc_")) {
                if (!session.finished() || !decodes(part.getValue())) break;
                reply(exchange, 200, null);
                return;
            }
        }
        error(exchange, 400, "no readable document, or the journey is not done", null, false);
    }

    private void results(HttpExchange exchange, String token) throws IOException {
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            error(exchange, 404, "no session for this token", null, false);
            return;
        }
        reply(exchange, 200, progress(session));
    }

    /** next_process of the following step, or the end of the journey with its overall status. */
    private static Map<String, Object> progress(Session session) {
        if (session.finished()) return json("should_terminate", true, "overall_status", 1);
        Map<String, Object> body = json("should_terminate", false);
        body.put("next_process", process(session.steps.get(session.position)));
        return body;
    }

    private static String process(String step) {
        return step.equals("selfie") ? "match" : step.equals("transliterate") ? "transliterate" : "extract";
    }

    private static String endpoint(String step) {
        return step.equals("selfie") ? "match" : step.equals("transliterate") ? "transliterate" : "extract";
    }

    /** Whether the part is there and decodes from base64. */
    private static boolean decodes(String base64) {
        if (base64 == null || base64.isEmpty()) return false;
        try {
            return Base64.getDecoder().decode(base64).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static Map<String, Object> json(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static void error(HttpExchange exchange, int status, String message, String code, boolean terminate) throws IOException {
        Map<String, Object> body = json("error", message, "should_terminate", terminate);
        if (code != null) body.put("error_code", Arrays.asList(code));
        reply(exchange, status, body);
    }

    private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return query == null ? new HashMap<>() : parseForm(query);
    }

    /** The fields of a url-encoded form or the text parts of a multipart body. */
    private static Map<String, String> readBody(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> fields = new HashMap<>();
        if (type.startsWith("multipart/")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
                MultipartReader.Part part;
                while ((part = reader.nextPart()) != null) {
                    String disposition = part.headers().get("Content-Disposition");
                    String name = disposition.replaceAll(".*name=\"([^\"]*)\".*", "$1");
                    fields.put(name, part.body().readUtf8());
                }
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            fields.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        return fields;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }
}
