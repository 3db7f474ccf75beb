// Stand-in for the app's server (data update, live arrivals, bus positions, news, schedules,
// arrival reminders and transit directions), on the JDK's com.sun.net.httpserver. The app reaches
// it through the JVM proxy setting (http.proxyHost / http.proxyPort), so each request line holds
// the full URL: the server answers by the path and ignores the host.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class StandInServer {

    private static volatile Clock clock = Clock.systemDefaultZone();
    private static StandInServer shared;

    private final TransitData data;
    private final Timetable timetable;
    private final Directions directions;
    private final Reminders reminders = new Reminders();
    private HttpServer server;
    private ExecutorService executor;

    /** One answer: status, content type and body. */
    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public StandInServer() throws IOException {
        data = TransitData.load(ZoneId.systemDefault());
        timetable = new Timetable(data);
        directions = new Directions(data, timetable);
    }

    /** Starts on a free loopback port and returns it. */
    public int start() throws IOException {
        return start(0);
    }

    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /**
     * Starts one server in this JVM (once) and points the JVM's http proxy at it, so that every
     * http request of the app reaches it. Its threads are daemons: it never keeps the JVM alive.
     */
    public static synchronized int startAsProxy() throws IOException {
        if (shared == null) {
            StandInServer s = new StandInServer();
            IOException[] failed = new IOException[1];
            // The server's dispatcher thread takes its daemon state from the thread that starts it.
            Thread starter = new Thread(() -> {
                try {
                    s.start();
                } catch (IOException e) {
                    failed[0] = e;
                }
            }, "stand-in-server-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
            if (failed[0] != null) {
                throw failed[0];
            }
            shared = s;
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(shared.getPort()));
        return shared.getPort();
    }

    /** The time the answers are computed for: the JVM's default time zone and the current time. */
    public static Clock getClock() {
        return clock;
    }

    /** Sets the time the answers are computed for; null goes back to the system clock. */
    public static void setClock(Clock c) {
        clock = c == null ? Clock.systemDefaultZone() : c;
    }

    private static ZonedDateTime now() {
        return ZonedDateTime.now(clock);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            URI uri = exchange.getRequestURI();
            answer = answer(uri.getPath() == null ? "/" : uri.getPath(), uri.getRawQuery());
        } catch (RuntimeException e) {
            answer = text(400, "bad request: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer answer(String path, String rawQuery) throws IOException {
        List<String> seg = segments(path);
        if (seg.size() >= 3 && seg.get(0).equals("maps") && seg.get(1).equals("api") && seg.get(2).equals("directions")) {
            return json(directions.answer(query(rawQuery), now()));
        }
        if (seg.size() < 3 || !seg.get(1).equals("api")) {
            return text(404, "not found: " + path);
        }
        boolean en = seg.get(0).equals("en");
        String call = seg.get(2);
        List<String> args = seg.subList(3, seg.size());
        SqlValues.DataSet dataSet = SqlValues.forCall(call);
        if (dataSet != null) {
            return gzip(SqlValues.values(data, dataSet));
        }
        switch (call) {
            case "getUVersions": {
                List<Object> out = new ArrayList<>();
                for (Map.Entry<String, Long> v : data.versions.entrySet()) {
                    out.add(Json.obj("UV_DESCR", v.getKey(), "UV_LASTUPDATELONG", v.getValue()));
                }
                return json(out);
            }
            case "getStopArrivals":
                return json(timetable.arrivals(Integer.parseInt(args.get(0)), now()));
            case "getBusLocation":
                return json(timetable.busLocations(Integer.parseInt(args.get(0)), now()));
            case "getSchedules":
                return json(timetable.schedules(Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)),
                        args.size() > 2 ? args.get(2) : "null", en, now()));
            case "getNewsList": {
                List<Object> out = new ArrayList<>();
                for (TransitData.NewsItem n : data.news) {
                    out.add(Json.obj("n_code", n.code, "n_title", n.title[en ? 1 : 0], "n_date_added", n.dateAdded));
                }
                return gzip(Json.write(out));
            }
            case "getNews": {
                int code = Integer.parseInt(args.get(0));
                for (TransitData.NewsItem n : data.news) {
                    if (n.code == code) {
                        return gzip(Json.write(Arrays.asList(
                                Json.obj("n_content", escapeHtml(n.content[en ? 1 : 0]), "n_summary", n.summary[en ? 1 : 0]))));
                    }
                }
                return text(404, "no news item " + code);
            }
            case "arrivalReminder": {
                Reminders.Reminder r = new Reminders.Reminder();
                r.unique = args.get(0);
                r.token = args.get(1);
                r.platform = args.get(2);
                r.stopId = Integer.parseInt(args.get(3));
                r.routeId = Integer.parseInt(args.get(4));
                r.days = args.get(5);
                r.hour = Integer.parseInt(args.get(6));
                r.minute = Integer.parseInt(args.get(7));
                r.minutesBefore = Integer.parseInt(args.get(8));
                return json(Arrays.asList(reminders.add(r).toJson()));
            }
            case "reminderSelect": {
                List<Object> out = new ArrayList<>();
                for (Reminders.Reminder r : reminders.ofToken(args.get(0))) {
                    out.add(r.toJson());
                }
                return json(out);
            }
            case "reminderDelete":
            case "arrivalReminderById": {
                int id = Integer.parseInt(args.get(0));
                Reminders.Reminder r = call.equals("reminderDelete") ? reminders.delete(id) : reminders.get(id);
                if (r == null) {
                    return text(404, "no reminder " + id);
                }
                return json(Arrays.asList(r.toJson()));
            }
            default:
                return text(404, "not found: " + path);
        }
    }

    /** The path's parts: "/el/api/getStopArrivals/10001/" gives el, api, getStopArrivals, 10001. */
    private static List<String> segments(String path) {
        List<String> seg = new ArrayList<>(Arrays.asList(path.split("/")));
        if (!seg.isEmpty() && seg.get(0).isEmpty()) {
            seg.remove(0);
        }
        return seg;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                int eq = part.indexOf('=');
                String key = eq < 0 ? part : part.substring(0, eq);
                String value = eq < 0 ? "" : part.substring(eq + 1);
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static Answer json(Object value) {
        return new Answer(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    /** The gzip bytes are the body itself, with no Content-Encoding: the app unzips them by hand. */
    private static Answer gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return new Answer(200, "application/octet-stream", bytes.toByteArray());
    }

    /**
     * News content goes out as escaped HTML: the app decodes it once (Html.fromHtml) into the
     * markup, which it then renders with the title and summary.
     */
    private static String escapeHtml(String html) {
        return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Answer text(int status, String message) {
        return new Answer(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the server alone: java stubs.server.StandInServer PORT (0 or none for a free port). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer s = new StandInServer();
        int bound = s.start(port);
        System.out.println("stand-in server on 127.0.0.1:" + bound
                + " (try: curl -x http://127.0.0.1:" + bound + " http://transit-api.example/el/api/getUVersions/?a=1)");
    }
}
