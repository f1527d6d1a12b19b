/*
 * Stand-in for the app's server and Google's directions service, for development and tests.
 * This file holds the HTTP side: routing of /service/api/... and /maps/api/directions/json.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every path of the app's Api interface under /service/api and the directions path under
 * /maps/api. JSON answers, errors {"code":..,"message":..} among them, are typed
 * "application/json; charset=utf-8". Calls other than login, sign-up, forgot PIN, device
 * registration (also sent before sign-in), images and directions need a known TOKEN header.
 */
public final class ApiServer {

    /** A file part of a multipart body. */
    record Upload(String name, byte[] data) {
    }

    /** Assumed driving speed in a city, metres per second (30 km/h). */
    private static final double CITY_SPEED = 30 / 3.6;
    private static final String SEED = "stubs/server/seed.json";

    private final Gson gson = new Gson();
    private volatile Store store;
    private final HttpServer http;

    private ApiServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /**
     * Starts a server on the loopback address with fresh state from the seed file (path relative
     * to the working directory, the repo root); port 0 picks a free port.
     */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), seeded());
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Listening on http://127.0.0.1:" + server.port());
    }

    private static Store seeded() throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(Path.of(SEED)), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    /** Drops all state and seeds it again, with times relative to now. */
    public void reset() throws IOException {
        store = seeded();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last verification code or PIN sent "by SMS" to this phone, or null. */
    public String issuedCode(String phone) {
        synchronized (store) {
            return store.issuedCode(phone);
        }
    }

    /** The latest {latitude, longitude} sent for this user, or null. */
    public double[] lastLocation(long userId) {
        synchronized (store) {
            return store.location(userId);
        }
    }

    /** The push token last registered for this user, or null. */
    public String deviceToken(long userId) {
        synchronized (store) {
            return store.deviceToken(userId);
        }
    }

    /** A booking's status ("pending" ... "finish", "canceled"), or null when unknown. */
    public String bookingStatus(String bookingId) {
        synchronized (store) {
            return store.bookingStatus(bookingId);
        }
    }

    /** Moves a booking to the given minutes from now, as the customer's reschedule would. */
    public void rescheduleBooking(String bookingId, long minutesFromNow) {
        synchronized (store) {
            store.reschedule(bookingId, minutesFromNow);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Object result;
            synchronized (store) {
                result = route(ex);
            }
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = URLConnection.guessContentTypeFromName(ex.getRequestURI().getPath());
                if (type == null) type = "image/jpeg";
            } else {
                out = gson.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = e instanceof Store.Fail ? ((Store.Fail) e).code : 500;
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", String.valueOf(e.getMessage()));
            out = gson.toJson(error).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private long auth(HttpExchange ex) {
        Long me = store.userOf(ex.getRequestHeaders().get("TOKEN"));
        // 403, not 401: the JVM's HttpURLConnection drops the body of a 401 answer to a streamed
        // request, and the app would read no error.
        if (me == null) throw new Store.Fail(403, "Missing or unknown token");
        return me;
    }

    /** Retrofit joins ".../service/api/" and "/path", so repeated slashes are collapsed. */
    private Object route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        String method = ex.getRequestMethod();
        if (method.equals("GET") && path.equals("/maps/api/directions/json"))
            return directions(query(ex.getRequestURI().getRawQuery()));
        if (!path.startsWith("/service/api/")) throw new Store.Fail(404, "Not found: " + path);
        path = path.substring("/service/api".length());
        if (method.equals("GET") && path.startsWith("/images/")) {
            byte[] file = store.files.get(path.substring("/images/".length()));
            if (file == null) throw new Store.Fail(404, "No such image");
            return file;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/")) {
            Map<String, Object> parts = multipart(contentType, body);
            switch (method + " " + path) {
                case "POST /uploadCleanserImage":
                    return store.cleanserImage(parts, auth(ex));
                case "POST /uploadBookingImage":
                    auth(ex);
                    return store.bookingImage(parts);
                case "POST /uploadRatingImages":
                    auth(ex);
                    return store.ratingImages(parts);
                default:
                    throw new Store.Fail(404, "Not found: " + method + " " + path);
            }
        }
        JsonElement parsed = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        JsonObject in = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        switch (method + " " + path) {
            case "POST /login-cleanser":
                return store.login(in);
            case "POST /signup-cleanser":
                return store.signUp(in);
            case "POST /cleanserForgotPin":
                return store.forgotPin(in);
            case "PUT /registerDevice":
                return store.registerDevice(in);
            case "POST /user":
                return store.getUser(in, auth(ex));
            case "PUT /editCleanser":
                return store.edit(in, auth(ex));
            case "PUT /changePin":
                auth(ex);
                return store.changePin(in);
            case "PUT /isVerified":
                return store.verify(in, auth(ex));
            case "POST /logout":
                auth(ex);
                return store.logout(ex.getRequestHeaders().get("TOKEN"));
            case "PUT /updateCleanserLocation":
                return store.updateLocation(in, auth(ex));
            case "POST /getCleanserBookings":
                return store.openBookings(in, auth(ex));
            case "POST /cleanserHistory":
                return store.history(in, auth(ex));
            case "POST /getActiveOrder":
                auth(ex);
                return store.activeOrder(in);
            case "PUT /onBookingAccepted":
                auth(ex);
                return store.move(in, "accepted");
            case "PUT /onBookingStart":
                auth(ex);
                return store.move(in, "start");
            case "PUT /onBookingArrive":
                auth(ex);
                return store.move(in, "arrive");
            case "PUT /onBookingFinish":
                auth(ex);
                return store.move(in, "finish");
            case "POST /onBookingCancel":
                auth(ex);
                return store.move(in, "canceled");
            case "POST /rateUser":
                auth(ex);
                return store.rate(in);
            case "POST /getReviews":
                auth(ex);
                return store.reviews(in);
            default:
                throw new Store.Fail(404, "Not found: " + method + " " + path);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    /**
     * Text parts come back as Strings (Retrofit's Gson converter sends them as JSON strings, so
     * those are unquoted), file parts as Uploads.
     */
    private static Map<String, Object> multipart(String contentType, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        Map<String, Object> parts = new LinkedHashMap<>();
        if (!boundary.find()) return parts;
        Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
        Pattern file = Pattern.compile("filename=\"([^\"]*)\"");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String segment : all.split(Pattern.quote("--" + boundary.group(1)))) {
            int head = segment.indexOf("\r\n\r\n");
            Matcher n = name.matcher(head < 0 ? "" : segment.substring(0, head));
            if (!n.find()) continue;
            String headers = segment.substring(0, head);
            byte[] data = segment.substring(head + 4, segment.length() - (segment.endsWith("\r\n") ? 2 : 0))
                    .getBytes(StandardCharsets.ISO_8859_1);
            Matcher f = file.matcher(headers);
            if (f.find()) {
                parts.put(n.group(1), new Upload(f.group(1), data));
            } else {
                String text = new String(data, StandardCharsets.UTF_8);
                parts.put(n.group(1), headers.toLowerCase(Locale.US).contains("application/json")
                        ? JsonParser.parseString(text).getAsString() : text);
            }
        }
        return parts;
    }

    /**
     * One straight route from origin to destination: its encoded polyline, and one leg whose
     * distance (haversine, metres) and duration (seconds at CITY_SPEED) come from the two points.
     */
    private static JsonObject directions(Map<String, String> q) {
        JsonObject answer = new JsonObject();
        answer.add("routes", new JsonArray());
        double[] from, to;
        try {
            from = latLng(q.get("origin"));
            to = latLng(q.get("destination"));
        } catch (RuntimeException e) {
            answer.addProperty("status", "INVALID_REQUEST");
            return answer;
        }
        double la1 = Math.toRadians(from[0]), la2 = Math.toRadians(to[0]);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(to[1] - from[1]) / 2), 2);
        int metres = (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
        int seconds = (int) Math.round(metres / CITY_SPEED);

        JsonObject distance = new JsonObject();
        distance.addProperty("text", metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0));
        distance.addProperty("value", metres);
        JsonObject duration = new JsonObject();
        duration.addProperty("text", minutes(Math.max(1, Math.round(seconds / 60f))));
        duration.addProperty("value", seconds);
        JsonObject leg = new JsonObject();
        leg.add("distance", distance);
        leg.add("duration", duration);
        leg.add("start_location", point(from[0], from[1]));
        leg.add("end_location", point(to[0], to[1]));
        JsonArray legs = new JsonArray();
        legs.add(leg);

        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encode(from) + encodeDelta(to, from));
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", point(Math.max(from[0], to[0]), Math.max(from[1], to[1])));
        bounds.add("southwest", point(Math.min(from[0], to[0]), Math.min(from[1], to[1])));
        JsonObject route = new JsonObject();
        route.add("overview_polyline", polyline);
        route.addProperty("summary", "Direct route");
        route.add("legs", legs);
        route.add("bounds", bounds);
        route.add("waypoint_order", new JsonArray());
        answer.getAsJsonArray("routes").add(route);
        answer.addProperty("status", "OK");
        return answer;
    }

    private static double[] latLng(String s) {
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    private static JsonObject point(double lat, double lng) {
        JsonObject p = new JsonObject();
        p.addProperty("lat", lat);
        p.addProperty("lng", lng);
        return p;
    }

    /** Google's style: "1 min", "25 mins", "1 hour 5 mins". */
    private static String minutes(int total) {
        int h = total / 60, m = total % 60;
        String hours = h == 0 ? "" : h + (h == 1 ? " hour" : " hours");
        String mins = m == 0 && h > 0 ? "" : m + (m == 1 ? " min" : " mins");
        return (hours + " " + mins).trim();
    }

    /** Google's encoded polyline algorithm: the first point in full, later ones as deltas. */
    private static String encode(double[] p) {
        return encodeDelta(p, new double[]{0, 0});
    }

    private static String encodeDelta(double[] p, double[] previous) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            long v = Math.round(p[i] * 1e5) - Math.round(previous[i] * 1e5);
            v = v < 0 ? ~(v << 1) : v << 1;
            while (v >= 0x20) {
                sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                v >>= 5;
            }
            sb.append((char) (v + 63));
        }
        return sb.toString();
    }
}
