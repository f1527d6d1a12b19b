/*
 * Stand-in for the app's server and Google's directions service, for development and tests.
 * This file holds the in-memory state, seeded from seed.json, and the rules of the API paths.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Users (cleansers and customers), packages, add-ons, bookings and ratings as JSON objects in
 * their wire shape. Private fields ("pin", "password") never leave the store. Callers hold the
 * store's lock (ApiServer synchronizes on it).
 */
final class Store {

    /** An error answer: HTTP status and message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A booking moves along this list one step at a time, or to "canceled". */
    private static final List<String> FLOW = List.of("pending", "accepted", "start", "arrive", "finish");
    private static final String CANCELED = "canceled";

    private final SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final long started = System.currentTimeMillis();
    private final Random random = new Random();
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> packages = new HashMap<>();
    private final Map<Integer, JsonObject> addons = new HashMap<>();
    private final Map<String, JsonObject> bookings = new LinkedHashMap<>();
    private final List<JsonObject> ratings = new ArrayList<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<Long, String> devices = new HashMap<>();
    private final Map<Long, double[]> locations = new HashMap<>();
    /** Uploaded files by name, served under /service/api/images/. */
    final Map<String, byte[]> files = new HashMap<>();
    private long nextId = 1000;

    /**
     * Seed numbers under keys ending in "Time" or "At" are minutes relative to the server's start
     * and become GMT "yyyy-MM-dd HH:mm:ss" strings.
     */
    Store(JsonObject seed) {
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (String list : new String[]{"cleansers", "customers"})
            for (JsonElement e : seed.getAsJsonArray(list)) {
                JsonObject u = times(e.getAsJsonObject());
                users.put(u.get("id").getAsLong(), u);
            }
        for (JsonElement e : seed.getAsJsonArray("packages"))
            packages.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("addons"))
            addons.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("bookings")) {
            JsonObject b = times(e.getAsJsonObject());
            bookings.put(b.get("id").getAsString(), b);
        }
        for (JsonElement e : seed.getAsJsonArray("ratings"))
            ratings.add(times(e.getAsJsonObject()));
    }

    private JsonObject times(JsonObject o) {
        for (String key : new ArrayList<>(o.keySet()))
            if ((key.endsWith("Time") || key.endsWith("At")) && o.get(key).getAsJsonPrimitive().isNumber())
                o.addProperty(key, at(started + o.get(key).getAsLong() * 60000));
        return o;
    }

    private String at(long millis) {
        return gmt.format(new Date(millis));
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("message", message);
        r.addProperty("code", 200);
        return r;
    }

    /** A user as the app sees it: the record without PIN and password. */
    private static JsonObject pub(JsonObject user) {
        JsonObject u = user.deepCopy();
        u.remove("pin");
        u.remove("password");
        return u;
    }

    private JsonObject cleanserByPhone(String phone) {
        for (JsonObject u : users.values())
            if ("cleanser".equals(str(u, "role")) && digits(str(u, "phonenumber")).equals(digits(phone)))
                return u;
        return null;
    }

    private JsonObject user(long id) {
        JsonObject u = users.get(id);
        if (u == null) throw new Fail(404, "User not found");
        return u;
    }

    private String newPin(JsonObject user) {
        String pin = String.valueOf(1000 + random.nextInt(9000));
        user.addProperty("pin", pin);
        sms.put(digits(str(user, "phonenumber")), pin);
        System.out.println("SMS to " + str(user, "phonenumber") + ": your code is " + pin);
        return pin;
    }

    private String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsLong());
        user.addProperty("token", token);
        return token;
    }

    /** The user id of the first known token, or null. */
    Long userOf(List<String> headerTokens) {
        if (headerTokens != null)
            for (String t : headerTokens)
                if (tokens.containsKey(t)) return tokens.get(t);
        return null;
    }

    JsonObject login(JsonObject in) {
        JsonObject u = cleanserByPhone(str(in, "phonenumber"));
        if (u == null || !Objects.equals(str(u, "pin"), str(in, "pincode")))
            throw new Fail(404, "Phone number or PIN is wrong");
        newToken(u);
        return pub(u);
    }

    /** New cleansers start unverified and inactive; the code sent by SMS is their PIN. */
    JsonObject signUp(JsonObject in) {
        if (cleanserByPhone(str(in, "phonenumber")) != null)
            throw new Fail(409, "This phone number is already registered");
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId++);
        u.addProperty("role", "cleanser");
        for (String key : new String[]{"firstName", "lastName", "phonenumber", "email", "password", "gender", "dob"})
            u.addProperty(key, str(in, key));
        u.add("latitude", in.get("latitude"));
        u.add("longitude", in.get("longitude"));
        u.addProperty("status", "inactive");
        u.addProperty("isVerified", 0);
        u.addProperty("createdAt", at(System.currentTimeMillis()));
        users.put(u.get("id").getAsLong(), u);
        String pin = newPin(u);
        newToken(u);
        JsonObject out = pub(u);
        out.addProperty("pincode", Integer.parseInt(pin));
        return out;
    }

    /** The app checks the code itself and reports isVerified for the token's own account. */
    JsonObject verify(JsonObject in, long me) {
        if (num(in, "id") != me || !in.get("isVerified").getAsBoolean())
            return result(false, "Invalid verification code");
        JsonObject u = user(me);
        u.addProperty("isVerified", 1);
        u.addProperty("status", "active");
        return result(true, "Phone number verified");
    }

    JsonObject forgotPin(JsonObject in) {
        JsonObject u = cleanserByPhone(str(in, "phonenumber"));
        if (u == null) throw new Fail(404, "No account with this phone number");
        newPin(u);
        return result(true, "A new PIN has been sent to your phone");
    }

    JsonObject changePin(JsonObject in) {
        JsonObject u = users.get(num(in, "id"));
        if (u == null || !Objects.equals(str(u, "pin"), str(in, "oldPinCode")))
            return result(false, "The old PIN is wrong");
        if (!Objects.equals(str(u, "password"), str(in, "password")))
            return result(false, "The password is wrong");
        u.addProperty("pin", str(in, "pinCode"));
        return result(true, "Your PIN has been changed");
    }

    /** Empty strings leave a field as it is. */
    JsonObject edit(JsonObject in, long me) {
        JsonObject u = user(num(in, "id") != 0 ? num(in, "id") : me);
        for (String key : new String[]{"firstName", "lastName", "phonenumber", "email", "password", "gender", "dob"})
            if (str(in, key) != null && !str(in, key).isEmpty()) u.addProperty(key, str(in, key));
        for (String key : new String[]{"latitude", "longitude"})
            if (in.has(key)) u.add(key, in.get(key));
        return pub(u);
    }

    JsonObject getUser(JsonObject in, long me) {
        return pub(user(num(in, "userId") != 0 ? num(in, "userId") : me));
    }

    JsonObject logout(List<String> headerTokens) {
        for (String t : headerTokens) {
            Long id = tokens.remove(t);
            if (id != null && t.equals(str(users.get(id), "token"))) users.get(id).remove("token");
        }
        return result(true, "Signed out");
    }

    JsonObject registerDevice(JsonObject in) {
        devices.put(num(in, "userId"), str(in, "token"));
        return result(true, "Device registered");
    }

    JsonObject updateLocation(JsonObject in, long me) {
        long id = num(in, "userId") != 0 ? num(in, "userId") : me;
        locations.put(id, new double[]{in.get("latitude").getAsDouble(), in.get("longitude").getAsDouble()});
        if (users.containsKey(id)) {
            users.get(id).add("latitude", in.get("latitude"));
            users.get(id).add("longitude", in.get("longitude"));
        }
        return result(true, "Location updated");
    }

    /** A booking in the app's Order shape, with its cleanser, customer, package and add-ons. */
    private JsonObject order(JsonObject b) {
        JsonObject o = b.deepCopy();
        JsonObject cleanser = pub(user(num(b, "cleanserId")));
        cleanser.remove("token");
        o.add("cleanser", cleanser);
        o.add("user", pub(user(num(b, "userID"))));
        o.add("package", packages.get((int) num(b, "packageId")));
        JsonArray list = new JsonArray();
        for (JsonElement id : b.getAsJsonArray("addons"))
            list.add(addons.get(id.getAsInt()));
        o.add("addons", list);
        o.addProperty("numberOfCars", String.valueOf(b.getAsJsonArray("cars").size()));
        o.addProperty("check", 0);
        return o;
    }

    /** The cleanser a list request is about: userId, else cleanserId, else the signed-in user. */
    private static long cleanser(JsonObject in, long me) {
        return num(in, "userId") != 0 ? num(in, "userId") : num(in, "cleanserId") != 0 ? num(in, "cleanserId") : me;
    }

    private JsonArray bookingsOf(long cleanser, List<String> statuses) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : bookings.values())
            if (num(b, "cleanserId") == cleanser && statuses.contains(str(b, "status"))) found.add(b);
        found.sort((a, b) -> str(a, "bookingTime").compareTo(str(b, "bookingTime")));
        JsonArray out = new JsonArray();
        for (JsonObject b : found) out.add(order(b));
        return out;
    }

    JsonArray openBookings(JsonObject in, long me) {
        return bookingsOf(cleanser(in, me), List.of("pending", "accepted", "start", "arrive"));
    }

    /** The finished orders: the history screen shows their arrive, finish and total times. */
    JsonArray history(JsonObject in, long me) {
        return bookingsOf(cleanser(in, me), List.of("finish"));
    }

    /** The app sends the booking id in orderId, or (SplashActivity) in userId. */
    JsonObject activeOrder(JsonObject in) {
        JsonObject b = bookings.get(str(in, "orderId") != null ? str(in, "orderId") : str(in, "userId"));
        if (b == null) throw new Fail(404, "Order not found");
        return order(b);
    }

    /**
     * Moves a booking one step along FLOW (pending may start directly: the app never sends the
     * accept) and stamps startTime, arriveTime or finishTime. Repeating a step already passed
     * succeeds without change, since the app starts a resumed job again.
     */
    JsonObject move(JsonObject in, String target) {
        JsonObject b = bookings.get(str(in, "orderId"));
        if (b == null) return result(false, "Order not found");
        String status = str(b, "status");
        if (status.equals("finish") || status.equals(CANCELED))
            return result(false, "The order is already " + (status.equals(CANCELED) ? "canceled" : "finished"));
        if (!target.equals(CANCELED)) {
            int from = FLOW.indexOf(status), to = FLOW.indexOf(target);
            if (to <= from) return result(true, "The order is already " + status);
            if (to > from + 1 && !(status.equals("pending") && target.equals("start")))
                return result(false, "The order is " + status + " and cannot move to " + target);
            if (to >= 2) b.addProperty(target + "Time", at(System.currentTimeMillis()));
        }
        b.addProperty("status", target);
        return result(true, "Order " + target);
    }

    JsonObject rate(JsonObject in) {
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(nextId++));
        for (String key : new String[]{"orderId", "fromUser", "toUser", "rating", "comment"})
            r.addProperty(key, str(in, key));
        r.addProperty("createdAt", at(System.currentTimeMillis()));
        ratings.add(r);
        return r;
    }

    JsonArray reviews(JsonObject in) {
        JsonArray out = new JsonArray();
        for (JsonObject r : ratings)
            if (str(r, "toUser").equals(str(in, "toUser"))) out.add(r);
        return out;
    }

    private String save(String prefix, String fileName, byte[] data) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String name = prefix + "-" + (nextId++) + (dot < 0 ? ".jpg" : fileName.substring(dot));
        files.put(name, data);
        return name;
    }

    /** The uploaded file becomes the user's image. */
    JsonObject cleanserImage(Map<String, Object> parts, long me) {
        JsonObject u = user(parts.get("user") != null ? Long.parseLong((String) parts.get("user")) : me);
        ApiServer.Upload image = (ApiServer.Upload) parts.get("image");
        u.addProperty("image", save("cleanser" + u.get("id").getAsLong(), image.name(), image.data()));
        return result(true, "Image uploaded");
    }

    JsonObject bookingImage(Map<String, Object> parts) {
        JsonObject b = bookings.get((String) parts.get("orderId"));
        if (b == null) return result(false, "Order not found");
        ApiServer.Upload image = (ApiServer.Upload) parts.get("image");
        save("booking" + str(b, "id") + "-" + parts.get("type"), image.name(), image.data());
        return result(true, "Image uploaded");
    }

    /** The first two files become the rating's image1 and image2. */
    JsonObject ratingImages(Map<String, Object> parts) {
        JsonObject rating = null;
        for (JsonObject r : ratings)
            if (str(r, "id").equals(parts.get("ratingId"))) rating = r;
        if (rating == null) return result(false, "Rating not found");
        int n = 0;
        for (Object part : parts.values())
            if (part instanceof ApiServer.Upload && n < 2) {
                ApiServer.Upload u = (ApiServer.Upload) part;
                rating.addProperty("image" + (++n), save("rating" + str(rating, "id"), u.name(), u.data()));
            }
        return result(true, "Images uploaded");
    }

    String issuedCode(String phone) {
        return sms.get(digits(phone));
    }

    double[] location(long userId) {
        return locations.get(userId);
    }

    String deviceToken(long userId) {
        return devices.get(userId);
    }

    void reschedule(String bookingId, long minutesFromNow) {
        bookings.get(bookingId).addProperty("bookingTime", at(System.currentTimeMillis() + minutesFromNow * 60000));
    }

    String bookingStatus(String bookingId) {
        JsonObject b = bookings.get(bookingId);
        return b == null ? null : str(b, "status");
    }
}
