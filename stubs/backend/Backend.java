// Stand-in for the app's PHP back end (/AndroidClass/api.php) and the SMS gateway
// (/vendorsms/pushsms.aspx), for the tests and the start only; never compiled into the app.
// Data lives in memory, seeded from stubs/backend/seed.json (or -Dbackend.seed=<path>).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {
    public final List<Map<String, String>> cities = new ArrayList<>(), categories = new ArrayList<>(),
            distributors = new ArrayList<>(), products = new ArrayList<>(), users = new ArrayList<>(),
            orders = new ArrayList<>(), orderItems = new ArrayList<>(), feedback = new ArrayList<>(),
            sms = new ArrayList<>();
    // each request's path and query string, as a server's access log keeps them
    public final List<String> log = new ArrayList<>();
    public final Map<String, String> info = new LinkedHashMap<>();

    private static final String[] DISTRIBUTOR = {"id", "name", "email", "mo_no", "landmark", "latitude",
            "longitude", "address", "image", "offer_enable", "created"};
    private static final String[] PRODUCT = {"id", "cat_id", "dist_id", "name", "mrp", "selling_price", "offers",
            "pack", "unit", "description", "image", "offer_enable", "offer_desc", "offer_type", "offer_discount",
            "created"};
    private static final String[] ITEM = {"prod_id", "cat_id", "dist_id", "prod_name", "prod_perPrice", "prod_qty",
            "prod_totalPrice", "prod_unit"};

    private HttpServer server;

    private Backend() {
    }

    public static Backend start() throws IOException {
        Backend backend = new Backend();
        backend.seed(Path.of(System.getProperty("backend.seed", "stubs/backend/seed.json")));
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void seed(Path file) throws IOException {
        try {
            JSONObject seed = new JSONObject(Files.readString(file, StandardCharsets.UTF_8));
            info.putAll(record(seed.getJSONObject("info")));
            rows(seed, "cities", cities);
            rows(seed, "categories", categories);
            rows(seed, "distributors", distributors);
            rows(seed, "products", products);
        } catch (JSONException e) {
            throw new IOException("bad seed file " + file + ": " + e.getMessage(), e);
        }
    }

    private static void rows(JSONObject seed, String key, List<Map<String, String>> into) throws JSONException {
        JSONArray array = seed.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) into.add(record(array.getJSONObject(i)));
    }

    private static Map<String, String> record(JSONObject o) {
        Map<String, String> r = new LinkedHashMap<>();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String k = keys.next();
            r.put(k, o.optString(k));
        }
        return r;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                log.add(ex.getRequestURI().toString());
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            // a POSTed form (login, register, the password changes) adds its fields
            q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.equals("/AndroidClass/api.php")) {
                send(ex, 200, api(q).toString());
            } else if (path.equals("/vendorsms/pushsms.aspx")) {
                send(ex, 200, sms(q).toString());
            } else {
                send(ex, 404, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) { // a stray '%': keep the text as sent
            return s;
        }
    }

    // ---- answers ----

    private synchronized JSONObject sms(Map<String, String> q) throws JSONException {
        sms.add(row("msisdn", q.getOrDefault("msisdn", ""), "msg", q.getOrDefault("msg", "")));
        return new JSONObject().put("status", "sent").put("msisdn", q.getOrDefault("msisdn", ""));
    }

    private synchronized JSONObject api(Map<String, String> q) throws JSONException {
        String request = q.getOrDefault("request_for", "");
        switch (request) {
            case "get_version":
                return one(info, "version_code", "version_name");
            case "get_user_status": {
                Map<String, String> user = find(users, "id", q.get("id"));
                return user == null ? answer("0") : answer("1").put("status", user.get("status"));
            }
            case "login": {
                Map<String, String> user = find(users, "mo_no", q.get("mo_no"));
                if (user == null || !is(user, "password", q.get("password"))) return answer("0");
                return one(user, "id", "name", "email", "mo_no", "address", "image", "password");
            }
            case "update_forget_password": {
                Map<String, String> user = find(users, "mo_no", q.get("mo_no"));
                if (user == null) return answer("0");
                user.put("password", q.getOrDefault("password", ""));
                return one(user, "password", "mo_no");
            }
            case "get_city":
                return list(cities, "id", "city");
            case "get_mno_status":
                return answer(find(users, "mo_no", q.get("mo_no")) == null ? "0" : "1");
            case "register": {
                if (find(users, "mo_no", q.get("mo_no")) != null) return answer("2");
                Map<String, String> user = row("id", nextId(users), "name", q.get("name"), "email", "",
                        "mo_no", q.get("mo_no"), "address", q.get("address"), "image", "",
                        "password", q.get("password"), "city_id", q.get("city_id"),
                        "city_name", q.get("city_name"), "status", "1");
                users.add(user);
                return answer("1").put("uid", user.get("id"));
            }
            case "get_category":
                return list(categories, "id", "name", "image");
            case "get_service_status":
                return answer("1").put("status", info.getOrDefault("service_status", "0"))
                        .put("description", info.getOrDefault("service_description", ""));
            case "get_distributor": {
                String cat = q.getOrDefault("cat_id", "");
                List<Map<String, String>> serving = new ArrayList<>();
                for (Map<String, String> d : distributors)
                    if (List.of(d.getOrDefault("cat_ids", "").split("\\s*,\\s*")).contains(cat)) serving.add(d);
                return list(serving, DISTRIBUTOR);
            }
            case "get_all_distributor":
                return list(distributors, DISTRIBUTOR);
            case "get_product": {
                String cat = q.getOrDefault("cat_id", "");
                List<Map<String, String>> found = new ArrayList<>();
                for (Map<String, String> p : products)
                    if (is(p, "dist_id", q.get("dist_id")) && (cat.isEmpty() || is(p, "cat_id", cat)))
                        found.add(p);
                return list(found, PRODUCT);
            }
            case "insert_order": {
                if (find(orders, "order_id", q.get("order_id")) != null) return answer("2");
                orders.add(row("id", nextId(orders), "order_id", q.get("order_id"), "user_id", q.get("user_id"),
                        "status", q.getOrDefault("status", "0"), "total_amt", q.get("total_amt"),
                        "payment_status", q.get("payment_status"), "payment_type", q.get("payment_type"),
                        "dist_id", q.get("dist_id"), "total_qty", q.get("total_qty"),
                        "created", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                        "delivery_date", "", "cancel_reason", ""));
                return answer("1").put("order_id", q.get("order_id"));
            }
            case "insert_order_items": {
                if (find(orders, "order_id", q.get("order_id")) == null) return answer("0");
                Map<String, String> item = row("id", nextId(orderItems), "order_id", q.get("order_id"));
                for (String f : ITEM) item.put(f, q.getOrDefault(f, ""));
                orderItems.add(item);
                return answer("1").put("order_id", q.get("order_id"));
            }
            case "get_order": {
                JSONObject out = answer("1");
                for (Map<String, String> o : orders) {
                    if (!is(o, "user_id", q.get("user_id"))) continue;
                    Map<String, String> u = orElseEmpty(find(users, "id", o.get("user_id")));
                    Map<String, String> d = orElseEmpty(find(distributors, "id", o.get("dist_id")));
                    out.put(String.valueOf(out.length()), new JSONObject(row("id", o.get("id"),
                            "order_id", o.get("order_id"), "total_qty", o.get("total_qty"),
                            "grnd_amt", o.get("total_amt"), "payment_type", o.get("payment_type"),
                            "cancel_reason", o.get("cancel_reason"), "delivery_date", o.get("delivery_date"),
                            "created", o.get("created"), "status", o.get("status"),
                            "name", u.get("name"), "mo_no", u.get("mo_no"), "address", u.get("address"),
                            "d_name", d.get("name"), "d_mo_no", d.get("mo_no"), "d_mail", d.get("email"),
                            "d_logo", d.get("image"))));
                }
                return out.length() > 1 ? out : answer("0");
            }
            case "get_order_item": {
                List<Map<String, String>> lines = new ArrayList<>();
                for (Map<String, String> i : orderItems) if (is(i, "order_id", q.get("order_id"))) lines.add(i);
                return list(lines, ITEM);
            }
            case "cancel_order": {
                for (Map<String, String> o : orders) {
                    if (is(o, "order_id", q.get("order_id")) && is(o, "user_id", q.get("user_id"))) {
                        o.put("status", q.getOrDefault("status", "3"));
                        o.put("cancel_reason", q.getOrDefault("cancel_reason", ""));
                        return answer("1");
                    }
                }
                return answer("0");
            }
            case "update_password":
            case "update_profile": {
                Map<String, String> user = find(users, "id", q.get("id"));
                if (user == null) return answer("0");
                for (String f : request.equals("update_password") ? new String[]{"password"}
                        : new String[]{"name", "email", "address"})
                    if (q.containsKey(f)) user.put(f, q.get(f));
                return answer("1");
            }
            case "insert_feedback":
                feedback.add(row("id", nextId(feedback), "user_id", q.get("user_id"), "feedback", q.get("feedback")));
                return answer("1");
            case "get_about_us":
                return answer("1").put("description", info.getOrDefault("about", ""));
            case "get_terms":
                return answer("1").put("description", info.getOrDefault("terms", ""));
            case "get_contact":
                return answer("1").put("number", info.getOrDefault("contact_number", ""))
                        .put("mail", info.getOrDefault("contact_mail", ""));
            default:
                return answer("0");
        }
    }

    // ---- helpers ----

    private static JSONObject answer(String success) throws JSONException {
        return new JSONObject().put("success", success);
    }

    private static JSONObject one(Map<String, String> r, String... fields) throws JSONException {
        return pick(r, answer("1"), fields);
    }

    private static JSONObject list(List<Map<String, String>> rows, String... fields) throws JSONException {
        if (rows.isEmpty()) return answer("0");
        JSONObject out = answer("1");
        for (int i = 0; i < rows.size(); i++) out.put(String.valueOf(i + 1), pick(rows.get(i), new JSONObject(), fields));
        return out;
    }

    private static JSONObject pick(Map<String, String> r, JSONObject into, String... fields) throws JSONException {
        for (String f : fields) into.put(f, r.getOrDefault(f, ""));
        return into;
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> r : rows) if (is(r, key, value)) return r;
        return null;
    }

    private static boolean is(Map<String, String> r, String key, String value) {
        return value != null && value.equals(r.get(key));
    }

    private static Map<String, String> orElseEmpty(Map<String, String> r) {
        return r != null ? r : new LinkedHashMap<>();
    }

    private static String nextId(List<Map<String, String>> rows) {
        int max = 0;
        for (Map<String, String> r : rows) {
            try {
                max = Math.max(max, Integer.parseInt(r.getOrDefault("id", "0")));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    private static Map<String, String> row(String... keysAndValues) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            r.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        return r;
    }
}
