/*
 * Stand-in for the AgileApps server that the AgileApps external directory (com.zallador.dir.agileapps) reads users
 * and teams from over REST. It answers the calls of rest/providers/*Provider: POST /rest/login (a session cookie),
 * GET /rest/user, /rest/team, /rest/userTeam (records filtered by "field equals|contains 'value'" joined with
 * and/or, paged by page = first record and pageSize, 0 for all) and /rest/user/isSessionValid, from users and teams that it
 * holds in memory. Without a session every call but login answers 401. It prints each request it gets.
 *
 *   java -cp target/classes:<dependencies> stubs.hosts.AgileAppsHost [port (8686)]
 *
 * Login account admin / admin. Users carol (id 1, password carol1) and dave (id 2, dave1, inactive), team
 * "sales" (id 10) holding carol, its sub-team "emea" (id 11) holding dave.
 */
package stubs.hosts;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the REST calls named in the header from three in-memory lists of records, which the
 * constructor fills, and from a set of session ids. Unlike a real AgileApps server, which keeps
 * its users and teams in its own store, nothing this host answers outlasts the process. handle()
 * checks the sessionId cookie against that set before every call except login, filters the chosen
 * list with Filter, and then pages it. A filter that cannot be parsed, a page value that is not a
 * number, or a login body of the wrong shape gives a 400 reply carrying the exception text.
 */
public final class AgileAppsHost {

    public static final int PORT = 8686;

    private static final ObjectMapper JSON = new ObjectMapper();

    final Map<String, String> passwords = new HashMap<>();
    final List<Map<String, Object>> users = new ArrayList<>();
    final List<Map<String, Object>> teams = new ArrayList<>();
    final List<Map<String, Object>> userTeams = new ArrayList<>();
    private final Set<String> sessions = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private HttpServer server;

    public AgileAppsHost() {
        passwords.put("admin", "admin");
        user("0", "admin", "Admin", "", "A", "1");
        user("1", "carol", "Carol", "King", "P", "1");
        user("2", "dave", "Dave", "Hill", "P", "0");
        passwords.put("carol", "carol1");
        passwords.put("dave", "dave1");
        team("10", "sales", "");
        team("11", "emea", "10");
        member("100", "10", "sales", "1", "carol");
        member("101", "11", "emea", "2", "dave");
    }

    private void user(String id, String name, String first, String last, String type, String active) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", id);
        u.put("username", name);
        u.put("first_name", first);
        u.put("last_name", last);
        u.put("email", name + "@example.com");
        u.put("user_type", type);
        u.put("active", active);
        users.add(u);
    }

    private void team(String id, String name, String parent) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", id);
        t.put("name", name);
        t.put("email", name + "@example.com");
        t.put("parent_team_id", parent);
        teams.add(t);
    }

    private void member(String id, String teamId, String team, String userId, String user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("team_id", lookup(teamId, team));
        m.put("user_id", lookup(userId, user));
        userTeams.add(m);
    }

    private static Map<String, Object> lookup(String content, String display) {
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("content", content);
        l.put("displayValue", display);
        return l;
    }

    public AgileAppsHost start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/rest/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        try {
            if (path.equals("/rest/login") && "POST".equals(ex.getRequestMethod())) {
                // read whole, without closing the exchange's stream, so the connection stays usable
                byte[] body = ex.getRequestBody().readAllBytes();
                Map<?, ?> login = (Map<?, ?>) ((Map<?, ?>) JSON.readValue(body, Map.class).get("platform")).get("login");
                String name = String.valueOf(login.get("userName"));
                if (login.get("password") == null || !login.get("password").equals(passwords.get(name))) {
                    reply(ex, 401, message("401", "Invalid user name or password"));
                    return;
                }
                String session = UUID.randomUUID().toString();
                sessions.add(session);
                ex.getResponseHeaders().add("Set-Cookie", "sessionId=" + session + "; Path=/");
                reply(ex, 200, message("0", "Success"));
                return;
            }
            if (!hasSession(ex)) {
                reply(ex, 401, message("401", "Session expired or invalid"));
                return;
            }
            Map<String, Object> platform = new LinkedHashMap<>();
            if (path.equals("/rest/user/isSessionValid")) {
                platform.put("user", Collections.singletonMap("is_session_valid", "true"));
                reply(ex, 200, Collections.singletonMap("platform", platform));
                return;
            }
            List<Map<String, Object>> table = path.equals("/rest/user") ? users : path.equals("/rest/team") ? teams
                : path.equals("/rest/userTeam") ? userTeams : null;
            if (table == null) {
                reply(ex, 404, message("404", "Unknown resource " + path));
                return;
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> record : table) {
                if (query.get("filter") == null || new Filter(query.get("filter"), record).matches()) {
                    found.add(record);
                }
            }
            int first = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 0;
            // no page size, or 0, gives all records (the server default)
            int size = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : 0;
            size = size > 0 ? size : found.size();
            List<Map<String, Object>> page = found.subList(Math.min(first, found.size()), Math.min(first + size, found.size()));
            platform.put("message", Collections.singletonMap("description", "Success"));
            platform.put("record", page);
            platform.put("recordCount", String.valueOf(page.size()));
            platform.put("totalRecordCount", String.valueOf(found.size()));
            reply(ex, 200, Collections.singletonMap("platform", platform));
        } catch (RuntimeException e) {
            reply(ex, 400, message("400", e.toString()));
        }
    }

    private boolean hasSession(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sessionId") && sessions.contains(kv[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                // the caller encodes the filter once more before the client encodes the query
                if (kv[0].equals("filter") && value.startsWith("%28")) {
                    value = URLDecoder.decode(value, StandardCharsets.UTF_8);
                }
                q.put(kv[0], value);
            }
        }
        return q;
    }

    private static Map<String, Object> message(String code, String description) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("description", description);
        return Collections.singletonMap("platform", Collections.singletonMap("message", m));
    }

    private static void reply(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The filter language of the callers: ( ), and, or, and "field equals|contains 'value'" ('' is a quote). */
    static final class Filter {
        private final String text;
        private final Map<String, Object> record;
        private int at;

        Filter(String text, Map<String, Object> record) {
            this.text = text;
            this.record = record;
        }

        boolean matches() {
            boolean result = or();
            skip();
            if (at != text.length()) {
                throw new IllegalArgumentException("bad filter at " + at + ": " + text);
            }
            return result;
        }

        private boolean or() {
            boolean result = and();
            while (word("or")) {
                result |= and();
            }
            return result;
        }

        private boolean and() {
            boolean result = term();
            while (word("and")) {
                result &= term();
            }
            return result;
        }

        private boolean term() {
            skip();
            if (text.startsWith("(", at)) {
                at++;
                boolean result = or();
                skip();
                if (!text.startsWith(")", at)) {
                    throw new IllegalArgumentException("missing ) at " + at + ": " + text);
                }
                at++;
                return result;
            }
            String field = name();
            boolean equals = word("equals");
            if (!equals && !word("contains")) {
                throw new IllegalArgumentException("expected equals or contains at " + at + ": " + text);
            }
            skip();
            if (!text.startsWith("'", at)) {
                throw new IllegalArgumentException("expected a quoted value at " + at + ": " + text);
            }
            StringBuilder value = new StringBuilder();
            for (at++; ; at++) {
                if (at >= text.length()) {
                    throw new IllegalArgumentException("unclosed value: " + text);
                }
                if (text.charAt(at) == '\'') {
                    if (text.startsWith("''", at)) {
                        value.append('\'');
                        at++;
                        continue;
                    }
                    at++;
                    break;
                }
                value.append(text.charAt(at));
            }
            Object v = record.get(field);
            String actual = v instanceof Map ? String.valueOf(((Map<?, ?>) v).get("content")) : v == null ? "" : v.toString();
            return equals ? actual.equals(value.toString())
                : actual.toLowerCase().contains(value.toString().toLowerCase());
        }

        private String name() {
            skip();
            int start = at;
            while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_')) {
                at++;
            }
            return text.substring(start, at);
        }

        private boolean word(String w) {
            skip();
            if (text.regionMatches(true, at, w, 0, w.length()) && (at + w.length() == text.length()
                || !Character.isLetterOrDigit(text.charAt(at + w.length())))) {
                at += w.length();
                return true;
            }
            return false;
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new AgileAppsHost().start(port);
        System.out.println("AgileApps host on http://localhost:" + port + "/rest/");
    }
}
