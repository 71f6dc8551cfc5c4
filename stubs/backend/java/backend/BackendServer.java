/*
 * Stand-in for the app's backend server, for tests and local runs.
 *
 * Serves every path of com.qualatro.apiServices.ApiInterface under /api/ on 127.0.0.1, answering
 * from an in-memory state loaded from stubs/backend/seed.json. Uses only the JDK's HttpServer and
 * Gson.
 *
 *   java -cp <gson.jar>:<classes> backend.BackendServer [port] [seed.json]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Views.byId;
import static backend.Views.day;
import static backend.Views.str;

public final class BackendServer {
    public static final String DEFAULT_SEED = "stubs/backend/seed.json";
    static final String EXPIRED = "Your session has expired. Please log in again.";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern RELATIVE =
            Pattern.compile("^(today|tomorrow|yesterday)([+-]\\d+)?( \\d{2}:\\d{2}(:\\d{2})?)?$");
    private static final Pattern PDF_PATH = Pattern.compile("^/files/invoice-(\\w+)\\.pdf$");

    private interface Endpoint {
        JsonObject call(Request r);
    }

    /** One API call: the signed-in user (null for auth/login), the JSON body and the query. */
    private static final class Request {
        JsonObject user;
        String token;
        JsonObject body;
        Map<String, String> query;
        String baseUrl;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, Integer> faults = new HashMap<>();
    private JsonObject state;

    private BackendServer(int port, Path seed) throws IOException {
        this.seed = seed;
        reset();
        routes.put("auth/login", this::login);
        routes.put("device/logout", this::logout);
        routes.put("device/ifshorttoday", this::ifShortToday);
        routes.put("device/updatehours", this::updateHours);
        routes.put("device/markshortshift", this::markShortShift);
        routes.put("device/listavailableopportunities", this::listOpportunities);
        routes.put("device/interestedopportunity", this::interested);
        routes.put("device/notinterestedopportunity", this::notInterested);
        // The app's path ends in a space, which OkHttp trims from the URL, so the request arrives
        // as device/inprogressshifts.
        routes.put("device/inprogressshifts", this::upcomingShifts);
        routes.put("device/waitingforhoursshifts", this::waitingShifts);
        routes.put("device/chequeReceived", this::chequeReceived);
        routes.put("device/covidHourBalance", this::covidHourBalance);
        routes.put("device/saveDeviceToken", this::saveDeviceToken);
        routes.put("device/notifications", this::notifications);
        routes.put("device/markPaid", this::markPaid);
        routes.put("device/requestMoney", this::requestMoney);
        routes.put("device/invoices", this::invoices);
        routes.put("device/viewed", this::viewed);
        routes.put("device/invoicedownload", this::invoiceDownload);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) {
        return start(port, Paths.get(DEFAULT_SEED));
    }

    public static BackendServer start(int port, String seedPath) {
        return start(port, Paths.get(seedPath));
    }

    public static BackendServer start(int port, Path seedPath) {
        try {
            return new BackendServer(port, seedPath);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the backend stub: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Reloads the seed into memory, dropping sessions and every change. */
    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
            JsonObject s = new JsonParser().parse(text).getAsJsonObject();
            s = resolveDates(s, LocalDate.now()).getAsJsonObject();
            JsonObject defaults = s.has("shiftDefaults") ? s.getAsJsonObject("shiftDefaults") : new JsonObject();
            for (JsonElement e : s.getAsJsonArray("shifts")) {
                JsonObject shift = e.getAsJsonObject();
                for (String k : defaults.keySet()) if (!shift.has(k)) shift.add(k, defaults.get(k));
            }
            state = s;
            for (JsonElement e : s.getAsJsonArray("invoices")) deriveInvoice(e.getAsJsonObject());
            for (String list : new String[] {"interests", "notInterested", "deviceTokens", "moneyRequests"}) {
                s.add(list, new JsonArray());
            }
            s.add("sessions", new JsonObject());
            faults.clear();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot load seed " + seed.toAbsolutePath() + ": " + e, e);
        }
    }

    /**
     * Makes every later call to this route (e.g. "device/invoices") answer with this HTTP status and
     * an error body, or, for status 0, drops the connection unanswered, until reset() or a call
     * with status 200, which makes the route answer normally again.
     */
    public synchronized void fail(String route, int status) {
        if (status == 200) faults.remove(route);
        else faults.put(route, status);
    }

    /** The live in-memory state (not a copy). */
    public synchronized JsonObject state() {
        return state;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("Backend stub serving http://127.0.0.1:" + server.port() + "/api/");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            String path = ex.getRequestURI().getPath();
            Matcher pdf = PDF_PATH.matcher(path);
            if (pdf.matches()) {
                bytes = pdfFile(pdf.group(1));
                if (bytes != null) {
                    type = "application/pdf";
                } else {
                    status = 404;
                    bytes = json(fail("Invoice not found"));
                }
            } else if (!path.startsWith("/api/") || !routes.containsKey(path.substring(5))) {
                status = 404;
                bytes = json(fail("Unknown endpoint " + path));
            } else if (fault(path.substring(5)) != null) {
                status = fault(path.substring(5));
                if (status == 0) {
                    ex.close();
                    return;
                }
                bytes = json(fail("Server error"));
            } else if (!"POST".equals(ex.getRequestMethod())) {
                status = 405;
                bytes = json(fail("Use POST"));
            } else {
                String body = readBody(ex.getRequestBody());
                String host = ex.getRequestHeaders().getFirst("Host");
                String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
                bytes = json(dispatch(path.substring(5), ex.getRequestHeaders().getFirst("authorization"),
                        body, ex.getRequestURI().getRawQuery(), base));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            bytes = json(fail("Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Integer fault(String route) {
        return faults.get(route);
    }

    private synchronized JsonObject dispatch(String route, String authorization, String body, String rawQuery,
                                             String base) {
        Request r = new Request();
        r.baseUrl = base;
        r.query = parseQuery(rawQuery);
        if (!route.startsWith("auth/")) {
            r.token = bearer(authorization);
            r.user = userForToken(authorization);
            if (r.user == null) {
                JsonObject o = fail(EXPIRED);
                o.addProperty("error_code", "10");
                return o;
            }
        }
        try {
            JsonElement parsed = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body);
            r.body = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            r.body = null;
        }
        if (r.body == null) return fail("Invalid request body");
        return routes.get(route).call(r);
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static byte[] json(JsonObject o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    /** Envelope for the typed replies (OpportinityData, InProgressShift, InvoiceData, NotificationListData). */
    private JsonObject typed(String message, String helpKey, JsonElement data) {
        JsonObject o = ok(message);
        o.addProperty("error_code", "");
        JsonObject help = new JsonObject();
        help.addProperty("content", str(state.getAsJsonObject("helpContent"), helpKey));
        o.add("helpContent", help);
        o.add("data", data);
        return o;
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String bearer(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return "";
        return authorization.substring("Bearer ".length()).trim();
    }

    private JsonObject userForToken(String authorization) {
        String token = bearer(authorization);
        if (token.isEmpty()) return null;
        JsonObject session = Views.obj(state.getAsJsonObject("sessions"), token);
        return session == null ? null : byId(state, "users", str(session, "user_id"));
    }

    private static String param(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() && body.get(key).isJsonPrimitive()
                ? body.get(key).getAsString().trim() : "";
    }

    /** The shift with this id if it is assigned to the user. */
    private JsonObject ownShift(JsonObject user, String id) {
        JsonObject shift = byId(state, "shifts", id);
        return shift != null && str(shift, "assigned_user_id").equals(str(user, "id")) ? shift : null;
    }

    private JsonObject ownInvoice(JsonObject user, String id) {
        JsonObject inv = byId(state, "invoices", id);
        return inv != null && str(inv, "user_id").equals(str(user, "id")) ? inv : null;
    }

    private List<JsonObject> userShifts(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("shifts")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "assigned_user_id").equals(str(user, "id")) && str(s, "deleted_at").isEmpty()) out.add(s);
        }
        return out;
    }

    private boolean invoiced(String shiftId) {
        for (JsonElement e : state.getAsJsonArray("invoices")) {
            if (str(e.getAsJsonObject(), "shift_id").equals(shiftId)) return true;
        }
        return false;
    }

    /** Turns "today", "tomorrow", "yesterday", "today+N", "today-N" (+ optional time) into dates. */
    static JsonElement resolveDates(JsonElement e, LocalDate base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                o.add(m.getKey(), resolveDates(m.getValue(), base));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(resolveDates(x, base));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE.matcher(e.getAsString());
            if (m.matches()) {
                long offset = m.group(1).equals("tomorrow") ? 1 : m.group(1).equals("yesterday") ? -1 : 0;
                if (m.group(2) != null) offset += Long.parseLong(m.group(2).replace("+", ""));
                String time = m.group(3) == null ? "" : m.group(3);
                if (time.length() == 6) time += ":00";
                return new JsonPrimitive(base.plusDays(offset) + time);
            }
        }
        return e;
    }

    /** Fills the invoice fields that follow from its shift, when the seed leaves them out. */
    private void deriveInvoice(JsonObject inv) {
        JsonObject shift = byId(state, "shifts", str(inv, "shift_id"));
        JsonObject job = byId(state, "jobs", str(shift, "job_id"));
        JsonObject location = byId(state, "locations", str(job, "office_id"));
        JsonObject staff = byId(state, "users", str(shift, "assigned_user_id"));
        double amount = Views.hours(str(shift, "hours")) * Double.parseDouble(
                str(shift, "wage").isEmpty() ? "0" : str(shift, "wage"));
        Map<String, String> derived = new HashMap<>();
        derived.put("job_id", str(shift, "job_id"));
        derived.put("start_date", str(shift, "start_date"));
        derived.put("end_date", str(shift, "end_date"));
        derived.put("amount", Views.money(amount));
        derived.put("type", "staff");
        derived.put("cut_percent", "10");
        derived.put("administrator_charge", "0.00");
        derived.put("clinic_address", str(location, "address"));
        derived.put("staff_address", String.join(", ", str(staff, "address"), str(staff, "city"),
                str(staff, "province") + " " + str(staff, "postal_code")));
        derived.put("updated_at", str(inv, "created_at"));
        for (Map.Entry<String, String> d : derived.entrySet()) {
            if (!inv.has(d.getKey())) inv.addProperty(d.getKey(), d.getValue());
        }
    }

    // ---------------------------------------------------------------- auth

    private JsonObject login(Request r) {
        String email = param(r.body, "email");
        String password = r.body.has("password") && r.body.get("password").isJsonPrimitive()
                ? r.body.get("password").getAsString() : "";
        for (JsonElement e : state.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "email").equalsIgnoreCase(email) && str(u, "password").equals(password)) {
                byte[] b = new byte[20];
                random.nextBytes(b);
                StringBuilder token = new StringBuilder();
                for (byte x : b) token.append(String.format(Locale.ROOT, "%02x", x));
                JsonObject session = new JsonObject();
                session.addProperty("user_id", str(u, "id"));
                session.addProperty("created_at", now());
                state.getAsJsonObject("sessions").add(token.toString(), session);

                JsonObject data = new JsonObject();
                data.addProperty("token", token.toString());
                data.addProperty("organisationName", str(u, "organisation"));
                data.addProperty("organisationColor",
                        str(Views.organisation(state, str(u, "organisation")), "color"));
                JsonObject o = ok("Login successful");
                o.add("data", data);
                return o;
            }
        }
        return fail("Invalid email or password");
    }

    private JsonObject logout(Request r) {
        String token = param(r.body, "token");
        JsonArray tokens = state.getAsJsonArray("deviceTokens");
        for (int i = tokens.size() - 1; i >= 0; i--) {
            JsonObject t = tokens.get(i).getAsJsonObject();
            if (str(t, "user_id").equals(str(r.user, "id")) && str(t, "token").equals(token)) tokens.remove(i);
        }
        // Only the session the call came with ends; the user's other sessions stay signed in.
        state.getAsJsonObject("sessions").remove(r.token);
        return ok("Logged out successfully");
    }

    private JsonObject saveDeviceToken(Request r) {
        String token = param(r.body, "token");
        if (token.isEmpty()) return fail("Device token is required");
        JsonArray tokens = state.getAsJsonArray("deviceTokens");
        for (int i = tokens.size() - 1; i >= 0; i--) {
            if (str(tokens.get(i).getAsJsonObject(), "token").equals(token)) tokens.remove(i);
        }
        JsonObject t = new JsonObject();
        t.addProperty("user_id", str(r.user, "id"));
        t.addProperty("token", token);
        t.addProperty("platform", param(r.body, "platform"));
        t.addProperty("updated_at", now());
        tokens.add(t);
        return ok("Device token saved");
    }

    // ---------------------------------------------------------------- opportunities

    private JsonObject listOpportunities(Request r) {
        boolean onlyToday = param(r.body, "today").equals("1");
        LocalDate today = LocalDate.now();
        String uid = str(r.user, "id");
        List<Map.Entry<String, JsonObject>> rows = new ArrayList<>(); // (sort key, view)
        for (JsonElement e : state.getAsJsonArray("opportunities")) {
            JsonObject row = e.getAsJsonObject();
            if (!str(row, "user_id").equals(uid)) continue;
            JsonObject job = byId(state, "jobs", str(row, "job_id"));
            if (job == null) continue;
            JsonArray shifts = new JsonArray();
            String sortKey = str(job, "start_date");
            if ("4".equals(str(job, "job_type_id"))) {
                List<JsonObject> open = openShifts(row, job, today, onlyToday);
                if (open.isEmpty()) continue;
                for (JsonObject s : open) shifts.add(s);
                sortKey = str(open.get(0), "start_date");
            } else {
                LocalDate end = day(str(job, "end_date"));
                if (end != null && end.isBefore(today)) continue;
                if (onlyToday && !worksOn(job, today)) continue;
            }
            rows.add(Map.entry(sortKey, Views.opportunity(state, row, job, shifts, r.user)));
        }
        rows.sort(Map.Entry.comparingByKey());
        JsonArray jobs = new JsonArray();
        for (Map.Entry<String, JsonObject> p : rows) jobs.add(p.getValue());
        JsonObject data = new JsonObject();
        data.add("jobs", jobs);
        data.addProperty("my_latitude", str(r.user, "latitude"));
        data.addProperty("my_longitude", str(r.user, "longitude"));
        return typed("Opportunities found", "opportunities", data);
    }

    /** Unassigned shifts of a shift job from today on, minus those the user declined. */
    private List<JsonObject> openShifts(JsonObject row, JsonObject job, LocalDate today, boolean onlyToday) {
        List<String> declined = new ArrayList<>();
        if (row.has("declined_shift_ids")) {
            for (JsonElement d : row.getAsJsonArray("declined_shift_ids")) declined.add(d.getAsString());
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("shifts")) {
            JsonObject s = e.getAsJsonObject();
            LocalDate d = day(str(s, "start_date"));
            if (!str(s, "job_id").equals(str(job, "id")) || !str(s, "assigned_user_id").isEmpty()
                    || !str(s, "deleted_at").isEmpty() || d == null || d.isBefore(today)
                    || (onlyToday && !d.equals(today)) || declined.contains(str(s, "id"))) {
                continue;
            }
            out.add(s);
        }
        out.sort(Comparator.comparing(s -> str(s, "start_date")));
        return out;
    }

    /** A scheduled (non-shift) job works on a date when it has started, not ended, and has that weekday. */
    private static boolean worksOn(JsonObject job, LocalDate date) {
        LocalDate start = day(str(job, "start_date"));
        LocalDate end = day(str(job, "end_date"));
        if (start == null || start.isAfter(date) || (end != null && end.isBefore(date))) return false;
        JsonObject schedule = Views.obj(job, "schedule");
        String weekday = date.getDayOfWeek().name().toLowerCase(Locale.ROOT);
        return schedule != null && schedule.has(weekday) && !schedule.get(weekday).isJsonNull();
    }

    private JsonObject userOpportunity(JsonObject user, String field, String value) {
        for (JsonElement e : state.getAsJsonArray("opportunities")) {
            JsonObject row = e.getAsJsonObject();
            if (str(row, "user_id").equals(str(user, "id")) && str(row, field).equals(value)) return row;
        }
        return null;
    }

    private static List<String> ids(JsonObject body, String key) {
        List<String> out = new ArrayList<>();
        if (body.has(key) && body.get(key).isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray(key)) {
                if (e.isJsonObject() && e.getAsJsonObject().has("id")) out.add(e.getAsJsonObject().get("id").getAsString());
                else if (e.isJsonPrimitive()) out.add(e.getAsString());
            }
        }
        return out;
    }

    private JsonObject interested(Request r) {
        JsonObject record = r.body.deepCopy();
        JsonObject row;
        List<String> shiftIds = ids(r.body, "shifts");
        if (!param(r.body, "job_id").isEmpty()) {
            row = userOpportunity(r.user, "job_id", param(r.body, "job_id"));
            if (row == null) return fail("This opportunity is no longer available.");
        } else if (!shiftIds.isEmpty()) {
            row = null;
            for (String id : shiftIds) {
                JsonObject shift = byId(state, "shifts", id);
                JsonObject candidate = shift == null ? null : userOpportunity(r.user, "job_id", str(shift, "job_id"));
                if (candidate == null || !str(shift, "assigned_user_id").isEmpty()) {
                    return fail("Shift #" + id + " is no longer available.");
                }
                if (row != null && row != candidate) return fail("Please choose shifts of one opportunity at a time.");
                row = candidate;
            }
            JsonArray list = new JsonArray();
            for (String id : shiftIds) list.add(id);
            record.add("shift_ids", list);
        } else {
            return fail("Please select at least one shift");
        }
        row.addProperty("interested", "1");
        record.addProperty("user_id", str(r.user, "id"));
        record.addProperty("staff_opportunity_id", str(row, "id"));
        record.addProperty("job_id", str(row, "job_id"));
        record.addProperty("created_at", now());
        state.getAsJsonArray("interests").add(record);
        return ok("Thank you! The clinic has been told you are interested.");
    }

    private JsonObject notInterested(Request r) {
        JsonObject row = userOpportunity(r.user, "id", param(r.body, "staff_opportunity_id"));
        if (row == null) return fail("This opportunity is no longer available.");
        JsonObject job = byId(state, "jobs", str(row, "job_id"));
        List<String> shiftIds = ids(r.body, "shift_id");
        boolean removeRow = true;
        if (job != null && "4".equals(str(job, "job_type_id")) && !shiftIds.isEmpty()) {
            JsonArray declined = row.has("declined_shift_ids") ? row.getAsJsonArray("declined_shift_ids") : new JsonArray();
            for (String id : shiftIds) declined.add(id);
            row.add("declined_shift_ids", declined);
            removeRow = openShifts(row, job, LocalDate.now(), false).isEmpty();
        }
        if (removeRow) state.getAsJsonArray("opportunities").remove(row);
        JsonObject record = r.body.deepCopy();
        record.addProperty("user_id", str(r.user, "id"));
        record.addProperty("job_id", str(row, "job_id"));
        record.addProperty("created_at", now());
        state.getAsJsonArray("notInterested").add(record);
        return ok("The opportunity has been marked as not interested.");
    }

    // ---------------------------------------------------------------- shifts

    private JsonObject upcomingShifts(Request r) {
        LocalDate today = LocalDate.now();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : userShifts(r.user)) {
            LocalDate d = day(str(s, "start_date"));
            if (d != null && d.isAfter(today)) list.add(s);
        }
        list.sort(Comparator.comparing(s -> str(s, "start_date")));
        return shiftsReply(list);
    }

    private JsonObject waitingShifts(Request r) {
        LocalDate today = LocalDate.now();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : userShifts(r.user)) {
            LocalDate d = day(str(s, "start_date"));
            if (d != null && !d.isAfter(today) && !invoiced(str(s, "id"))) list.add(s);
        }
        list.sort(Comparator.comparing((JsonObject s) -> str(s, "start_date")).reversed());
        return shiftsReply(list);
    }

    private JsonObject shiftsReply(List<JsonObject> shifts) {
        JsonArray data = new JsonArray();
        for (JsonObject s : shifts) data.add(Views.dataModel(state, s));
        return typed(shifts.isEmpty() ? "No shifts found" : "Shifts found", "shifts", data);
    }

    private JsonObject ifShortToday(Request r) {
        boolean shortToday = false;
        for (JsonObject s : userShifts(r.user)) {
            if (today().equals(String.valueOf(day(str(s, "start_date")))) && "1".equals(str(s, "marked_short"))) {
                shortToday = true;
            }
        }
        JsonObject o = ok(shortToday ? "You have a short shift today" : "No short shift today");
        JsonObject data = new JsonObject();
        data.addProperty("ifShort", shortToday);
        o.add("data", data);
        return o;
    }

    private JsonObject markShortShift(Request r) {
        JsonObject shift = ownShift(r.user, param(r.body, "shift_id"));
        if (shift == null) return fail("Shift not found");
        if (!today().equals(String.valueOf(day(str(shift, "start_date"))))) {
            return fail("Only today's shift can be marked as short.");
        }
        if ("1".equals(str(shift, "marked_short"))) return fail("This shift is already marked as short.");
        shift.addProperty("marked_short", "1");
        shift.addProperty("marked_by", str(r.user, "id"));
        shift.addProperty("updated_at", now());
        return ok("Shift marked as short. Here are today's open opportunities.");
    }

    private static final Pattern CLOCK = Pattern.compile("^(\\d{1,2}):(\\d{1,2})$");
    private static final Pattern CLOCK_12 = Pattern.compile("^(\\d{1,2}):(\\d{1,2}) ?(AM|PM)$");

    private JsonObject updateHours(Request r) {
        JsonObject shift = ownShift(r.user, param(r.body, "shift_id"));
        if (shift == null) return fail("Shift not found");
        LocalDate d = day(str(shift, "start_date"));
        if (d == null || d.isAfter(LocalDate.now())) return fail("Hours can be entered once the shift has started.");
        if ("1".equals(str(shift, "input"))) return fail("Hours for this shift were already sent.");

        String in;
        String out;
        String breakTime;
        String total;
        if (r.body.has("hour_in")) {
            in = clock12(param(r.body, "hour_in"), param(r.body, "meridian_in").toUpperCase(Locale.ROOT));
            out = clock12(param(r.body, "hour_out"), param(r.body, "meridian_out").toUpperCase(Locale.ROOT));
            breakTime = param(r.body, "break_time");
            total = param(r.body, "total_time");
        } else {
            // The other payload shape: {start_real:"h:m AM", end_real, hours:"H.hh", break:"H.hh"}.
            Matcher a = CLOCK_12.matcher(param(r.body, "start_real").toUpperCase(Locale.ROOT));
            Matcher b = CLOCK_12.matcher(param(r.body, "end_real").toUpperCase(Locale.ROOT));
            in = a.matches() ? clock12(a.group(1) + ":" + a.group(2), a.group(3)) : null;
            out = b.matches() ? clock12(b.group(1) + ":" + b.group(2), b.group(3)) : null;
            breakTime = hhmm(Views.hours(param(r.body, "break")));
            total = hhmm(Views.hours(param(r.body, "hours")));
        }
        if (in == null) return fail("Please enter a valid time in.");
        if (out == null) return fail("Please enter a valid time out.");
        Matcher br = CLOCK.matcher(breakTime.isEmpty() ? "00:00" : breakTime);
        if (!br.matches() || Integer.parseInt(br.group(2)) > 59) return fail("Please enter the break as HH:mm.");
        if (!CLOCK.matcher(total).matches()) return fail("Please enter the total hours as HH:mm.");

        for (String k : new String[] {"hour_in", "hour_out", "meridian_in", "meridian_out", "break_time",
                "total_time", "rate", "reason"}) {
            if (r.body.has(k)) shift.addProperty("submitted_" + k, param(r.body, k));
        }
        shift.addProperty("start_real", in);
        shift.addProperty("end_real", out);
        // Read back by the app as "hours.minutes", e.g. "0.30" for a 30 minute break.
        shift.addProperty("break_time", Integer.parseInt(br.group(1)) + "."
                + String.format(Locale.ROOT, "%02d", Integer.parseInt(br.group(2))));
        shift.addProperty("hours", total);
        shift.addProperty("input", "1");
        shift.addProperty("validated", "0");
        shift.addProperty("updated_at", now());
        return ok("Hours submitted. They are pending the clinic's confirmation.");
    }

    /** "h:m" + "AM"/"PM" as the app's prefill reads it back: "h mm AM" (space separated), or null. */
    private static String clock12(String hm, String meridian) {
        Matcher m = CLOCK.matcher(hm);
        if (!m.matches() || !(meridian.equals("AM") || meridian.equals("PM"))) return null;
        int h = Integer.parseInt(m.group(1));
        int min = Integer.parseInt(m.group(2));
        if (h < 1 || h > 12 || min > 59) return null;
        return h + " " + String.format(Locale.ROOT, "%02d", min) + " " + meridian;
    }

    private static String hhmm(double hours) {
        int minutes = (int) Math.round(hours * 60);
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private JsonObject covidHourBalance(Request r) {
        double used = 0;
        for (JsonObject s : userShifts(r.user)) {
            if ("1".equals(str(s, "if_covid"))) used += Views.hours(str(s, "hours"));
        }
        double allowance = Views.hours(str(r.user, "covid_hour_allowance"));
        JsonObject data = new JsonObject();
        data.addProperty("allowance", Views.money(allowance));
        data.addProperty("used", Views.money(used));
        data.addProperty("balance", Views.money(Math.max(0, allowance - used)));
        JsonObject o = ok("COVID hour balance");
        o.add("data", data);
        return o;
    }

    // ---------------------------------------------------------------- invoices

    private int page(Request r) {
        try {
            return Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1").trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Laravel-style paging fields (all strings, as the models hold them) plus the page's rows. */
    private JsonObject paged(List<JsonObject> all, int page, String url, String listKey) {
        int per = state.has("perPage") ? state.get("perPage").getAsInt() : 10;
        int last = Math.max(1, (all.size() + per - 1) / per);
        int from = (page - 1) * per;
        int to = Math.min(all.size(), from + per);
        JsonObject d = new JsonObject();
        d.addProperty("current_page", String.valueOf(page));
        d.addProperty("from", from < to ? String.valueOf(from + 1) : "");
        d.addProperty("last_page", String.valueOf(last));
        d.addProperty("next_page_url", page < last ? url + "?page=" + (page + 1) : "");
        d.addProperty("path", url);
        d.addProperty("per_page", String.valueOf(per));
        d.addProperty("prev_page_url", page > 1 ? url + "?page=" + (page - 1) : "");
        d.addProperty("to", from < to ? String.valueOf(to) : "");
        d.addProperty("total", String.valueOf(all.size()));
        JsonArray rows = new JsonArray();
        for (int i = from; i < to; i++) rows.add(all.get(i));
        d.add(listKey, rows);
        return d;
    }

    /** The user's rows of a state list, the latest by dateKey first. */
    private List<JsonObject> newestFirst(JsonObject user, String key, String dateKey) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray(key)) {
            if (str(e.getAsJsonObject(), "user_id").equals(str(user, "id"))) mine.add(e.getAsJsonObject());
        }
        mine.sort(Comparator.comparing((JsonObject row) -> str(row, dateKey)).reversed());
        return mine;
    }

    private JsonObject invoices(Request r) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject i : newestFirst(r.user, "invoices", "start_date")) views.add(Views.invoice(state, i));
        return typed("Invoices found", "invoices",
                paged(views, page(r), r.baseUrl + "/api/device/invoices", "all_invoices"));
    }

    private JsonObject markPaid(Request r) {
        JsonObject inv = ownInvoice(r.user, param(r.body, "id"));
        if (inv == null) return fail("Invoice not found");
        String type = param(r.body, "payment_type");
        String date = param(r.body, "payment_date");
        String description = param(r.body, "description");
        if (type.isEmpty() || date.isEmpty() || description.isEmpty()) {
            return fail("Payment type, date and description are required.");
        }
        if ("1".equals(str(inv, "paid"))) return fail("This invoice is already marked as paid.");
        String ifPaid = param(r.body, "if_paid");
        inv.addProperty("paid", "1");
        inv.addProperty("paid_via", type);
        inv.addProperty("payment_date", normaliseDate(date));
        inv.addProperty("log", description);
        inv.addProperty("if_paid", ifPaid);
        inv.addProperty("cheque_status", ifPaid.equals("1") || ifPaid.equals("2") ? ifPaid : "");
        inv.addProperty("updated_at", now());
        return ok("Invoice #" + str(inv, "id") + " marked as paid.");
    }

    /** "2024-5-3" (as the app's date picker writes it) becomes "2024-05-03"; anything else is kept. */
    private static String normaliseDate(String s) {
        Matcher m = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})$").matcher(s);
        if (!m.matches()) return s;
        return String.format(Locale.ROOT, "%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)));
    }

    private JsonObject requestMoney(Request r) {
        JsonObject inv = ownInvoice(r.user, param(r.body, "id"));
        if (inv == null) return fail("Invoice not found");
        if (!"0".equals(str(inv, "paid"))) return fail("This invoice is not awaiting payment.");
        JsonObject req = new JsonObject();
        req.addProperty("user_id", str(r.user, "id"));
        req.addProperty("invoice_id", str(inv, "id"));
        req.addProperty("created_at", now());
        state.getAsJsonArray("moneyRequests").add(req);
        inv.addProperty("payment_requested_at", now());
        JsonObject clinic = byId(state, "clinics", str(byId(state, "jobs", str(inv, "job_id")), "clinic_id"));
        return ok("Your payment request for invoice #" + str(inv, "id") + " has been sent to "
                + str(Views.obj(clinic, "profile"), "clinic_name") + ".");
    }

    private JsonObject chequeReceived(Request r) {
        JsonObject inv = ownInvoice(r.user, param(r.body, "id"));
        if (inv == null) return fail("Invoice not found");
        if (!"2".equals(str(inv, "paid"))) return fail("No payment is on its way for this invoice.");
        inv.addProperty("paid", "1");
        inv.addProperty("updated_at", now());
        return ok("Cheque".equals(str(inv, "paid_via")) ? "Cheque received. Thank you!" : "Payment received. Thank you!");
    }

    private JsonObject invoiceDownload(Request r) {
        JsonObject inv = ownInvoice(r.user, param(r.body, "id"));
        if (inv == null) return fail("Invoice not found");
        JsonObject data = new JsonObject();
        data.addProperty("url", r.baseUrl + "/files/invoice-" + str(inv, "id") + ".pdf");
        data.addProperty("base64", Base64.getEncoder().encodeToString(invoicePdf(inv)));
        JsonObject o = ok("Invoice is ready");
        o.add("data", data);
        return o;
    }

    private synchronized byte[] pdfFile(String id) {
        JsonObject inv = byId(state, "invoices", id);
        return inv == null ? null : invoicePdf(inv);
    }

    private byte[] invoicePdf(JsonObject inv) {
        JsonObject shift = byId(state, "shifts", str(inv, "shift_id"));
        JsonObject job = byId(state, "jobs", str(shift, "job_id"));
        JsonObject clinic = byId(state, "clinics", str(job, "clinic_id"));
        JsonObject staff = byId(state, "users", str(inv, "user_id"));
        JsonObject position = byId(state, "positions", str(job, "position_id"));
        String paid = str(inv, "paid");
        String status = paid.equals("1") ? "Paid" : paid.equals("2") ? "Payment on its way"
                : paid.equals("3") ? "Disputed" : "Unpaid";
        List<String> lines = new ArrayList<>();
        lines.add("INVOICE #" + str(inv, "id") + "   (" + str(inv, "qb_id") + ")");
        lines.add("Issued: " + str(inv, "created_at"));
        lines.add("");
        lines.add("Clinic: " + str(Views.obj(clinic, "profile"), "clinic_name"));
        lines.add("Clinic address: " + str(inv, "clinic_address"));
        lines.add("Staff: " + str(staff, "first_name") + " " + str(staff, "last_name"));
        lines.add("Staff address: " + str(inv, "staff_address"));
        lines.add("");
        lines.add("Shift #" + str(inv, "shift_id") + " - " + str(position, "position"));
        lines.add("From " + str(inv, "start_date") + " to " + str(inv, "end_date"));
        lines.add("Hours worked: " + str(shift, "hours") + "  at $" + str(shift, "wage") + "/hr");
        lines.add("Amount: $" + str(inv, "amount"));
        lines.add("Status: " + status + (str(inv, "paid_via").isEmpty() ? "" : " (" + str(inv, "paid_via") + ")"));
        return Pdf.onePage(lines);
    }

    // ---------------------------------------------------------------- notifications

    private JsonObject notifications(Request r) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject n : newestFirst(r.user, "notifications", "created_at")) views.add(Views.notification(state, n));
        return typed("Notifications found", "notifications",
                paged(views, page(r), r.baseUrl + "/api/device/notifications", "all_notifications"));
    }

    private JsonObject viewed(Request r) {
        String id = param(r.body, "id");
        JsonArray all = state.getAsJsonArray("notifications");
        for (int i = 0; i < all.size(); i++) {
            JsonObject n = all.get(i).getAsJsonObject();
            if (str(n, "id").equals(id) && str(n, "user_id").equals(str(r.user, "id"))) {
                all.remove(i);
                return ok("Notification deleted");
            }
        }
        return fail("Notification not found");
    }
}
