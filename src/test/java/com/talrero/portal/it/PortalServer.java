/*
 * Starts one portal server process for the integration checks, or reuses one that already answers,
 * and gives the checks an HTTP client. start() returns early when the process it started is alive
 * or a ping answers. Otherwise it runs the launcher with output sent to a log file and pings every
 * two seconds for up to eight minutes. Client.send builds each request by hand, sending and
 * storing cookies through its own CookieManager, and wraps the answer in a Reply. The static
 * server field is shared by start() and process().
 */
package com.talrero.portal.it;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The one server that the integration checks share: started from the install layout through the launcher, as
 * the README does, or the one already answering on the port. {@link Client} is a browser with its own cookies.
 */
public final class PortalServer {

    public static final String BASE = "http://localhost:" + Integer.getInteger("portal.http.port", 8585);

    static final String JAVA = System.getProperty("java.home") + "/bin/java";

    /**
     * Made absolute, so the -Dportal.home given to the child and the log path do not depend on the
     * working directory.
     */
    static final File HOME = new File(System.getProperty("portal.home", "target/portal")).getAbsoluteFile();

    private static Process server;

    private PortalServer() {
    }

    /** The launcher, with its JVM options and then its arguments. */
    public static ProcessBuilder launcher(List<String> options, String... args) {
        return launcher(HOME, options, args);
    }

    /** The launcher of the install layout in home. */
    public static ProcessBuilder launcher(File home, List<String> options, String... args) {
        // The order is java, -Dportal.home, the caller's options, classpath and main class, then
        // the arguments. JVM options placed after the main class would reach the program as
        // arguments instead.
        List<String> command = new ArrayList<>();
        command.add(JAVA);
        command.add("-Dportal.home=" + home);
        command.addAll(options);
        command.addAll(Arrays.asList("-cp", new File(home, "bin/start.jar").getPath(), "com.talrero.portal.system.start.Main"));
        command.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets the single redirectOutput in start() capture both.
        return new ProcessBuilder(command).redirectErrorStream(true);
    }

    public static File home() {
        return HOME;
    }

    /** The started server's process, or null when the checks run against one that was already up. */
    public static Process process() {
        return server;
    }

    static boolean answersPing() {
        return answersPing(new Client());
    }

    static boolean answersPing(Client c) {
        try {
            // Any reply whose body contains "<status>" counts as up. A refused connection surfaces
            // as IOException and means not yet.
            return c.get("/?method=ping").body.contains("<status>");
        } catch (IOException notYet) {
            return false;
        }
    }

    /** Starts the server unless one answers already, and waits for its ping. */
    public static synchronized void start() throws Exception {
        // Because start() is synchronized and checks first, checks that each call it start at most
        // one process. A server found already answering is reused, and server stays null.
        if ((server != null && server.isAlive()) || answersPing()) {
            return;
        }
        File log = new File(HOME, "server/default/logs/it-server.log");
        log.getParentFile().mkdirs();
        server = launcher(Arrays.asList("-Dmain.class=org.eclipse.core.runtime.adaptor.EclipseStarter",
            "-Dosgi.configuration.area=" + new File(HOME, "server/default/osgi")), "-consoleLog")
            .redirectOutput(log).start();
        // Each ping comes after the sleep, so the first one is two seconds after launch. A process
        // that exits before answering fails at once instead of waiting out the deadline.
        long until = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(8);
        while (System.currentTimeMillis() < until) {
            if (!server.isAlive()) {
                throw new IllegalStateException("server ended early, see " + log);
            }
            Thread.sleep(2000);
            if (answersPing()) {
                return;
            }
        }
        throw new IllegalStateException("server does not answer ping, see " + log);
    }

    /** A reply: status, headers and body. */
    public static final class Reply {
        public final int status;
        public final Map<String, List<String>> headers;
        public final String body;

        Reply(int status, Map<String, List<String>> headers, String body) {
            this.status = status;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (name.equalsIgnoreCase(e.getKey())) {
                    // HttpURLConnection keeps the status line under a null key, and
                    // equalsIgnoreCase(null) is false, so that entry is never returned. Only the
                    // first value of a matching header is given.
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return status + " " + body;
        }
    }

    /** A browser: keeps its session cookie, does not follow redirects. */
    public static final class Client {
        /**
         * A null store gives an in-memory store; ACCEPT_ALL keeps every cookie the server sets.
         */
        private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        private final String base;

        public Client() {
            this(BASE);
        }

        /** A browser of the server at base, e.g. http://localhost:8585. */
        public Client(String base) {
            this.base = base;
        }

        public Reply get(String path) throws IOException {
            return send("GET", path, null, null);
        }

        /** Posts a form; pairs are name, value, name, value... */
        public Reply post(String path, String... pairs) throws IOException {
            return send("POST", path, "application/x-www-form-urlencoded", form(pairs).getBytes(StandardCharsets.UTF_8));
        }

        public Reply send(String method, String path, String contentType, byte[] content) throws IOException {
            URI uri = URI.create(base + path);
            HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
            // Redirects are not followed, so checks can assert 303 and read Location themselves.
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod(method);
            c.setConnectTimeout(2000);
            c.setReadTimeout(120000);
            StringBuilder cookie = new StringBuilder();
            // The manager is not the default cookie handler, so matching cookies are joined by
            // hand as "a=1; b=2".
            for (HttpCookie h : cookies.getCookieStore().get(uri)) {
                cookie.append(cookie.length() == 0 ? "" : "; ").append(h.getName()).append('=').append(h.getValue());
            }
            if (cookie.length() > 0) {
                c.setRequestProperty("Cookie", cookie.toString());
            }
            if (content != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(content);
                }
            }
            int status = c.getResponseCode();
            // Cookies are stored before the body is read and for every status, so a session set on
            // an error reply is kept too.
            cookies.put(uri, c.getHeaderFields());
            // For statuses of 400 and above getInputStream would throw. The error stream can be
            // null, and then the body is "".
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream i = in) {
                    i.transferTo(body);
                }
            }
            return new Reply(status, c.getHeaderFields(), body.toString(StandardCharsets.UTF_8));
        }

        public static String form(String... pairs) {
            StringBuilder s = new StringBuilder();
            // The i + 1 bound drops an unpaired trailing name: form("a", "1", "b") gives "a=1".
            // URLEncoder turns spaces into "+".
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                s.append(s.length() == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
            }
            return s.toString();
        }
    }
}
