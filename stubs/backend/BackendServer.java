package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on a loopback
 * port that keeps the seed file's store, ayis, orders, incomes and reviews in memory and computes
 * every reply from them and the request (see ../shared/notes/api.md for the paths).
 */
public class BackendServer {

    private static final int PAGE_SIZE = 10;
    private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
    private final Map<String, Integer> notice = new HashMap<String, Integer>();

    private BackendServer(int port, JsonObject seed) throws IOException {
        this.seed = seed;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the loopback port (0 for any free one) with the seed file's data. */
    public static BackendServer start(int port, Reader seedFile) throws IOException {
        return new BackendServer(port, JsonParser.parseReader(seedFile).getAsJsonObject());
    }

    /** Starts a server with the seed.json that ships beside this class. */
    public static BackendServer start(int port) throws IOException {
        return start(port, new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8));
    }

    /** The address that the app's server setting (system property app.server) takes. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** java backend.BackendServer [port [seed file]] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        BackendServer server = args.length > 1
                ? start(port, Files.newBufferedReader(Paths.get(args[1]), StandardCharsets.UTF_8)) : start(port);
        System.out.println("backend stand-in at " + server.address());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", resource(path.substring(5)));
            } else if (path.startsWith("/download/")) {
                download(ex);
            } else if (path.startsWith("/h5/")) {
                page(ex, path.substring(4));
            } else {
                JsonObject request = body(ex);
                JsonObject reply;
                synchronized (this) {
                    reply = answer(path.substring(1), request, session(ex));
                }
                send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalArgumentException("no such file " + name);
            }
            return in.readAllBytes();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The update file, sent in parts with a pause between them so that a client shows progress. */
    private void download(HttpExchange ex) throws IOException {
        int size = seed.getAsJsonObject("latest").get("bytes").getAsInt();
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, size);
        try (OutputStream out = ex.getResponseBody()) {
            byte[] part = new byte[size / 8];
            for (int sent = 0; sent < size; sent += part.length) {
                out.write(part, 0, Math.min(part.length, size - sent));
                out.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void page(HttpExchange ex, String name) throws IOException {
        for (JsonElement banner : seed.getAsJsonArray("banners")) {
            if (banner.getAsJsonObject().get("url").getAsString().equals("/h5/" + name)) {
                String html = "<html><body><h1>" + banner.getAsJsonObject().get("title").getAsString()
                        + "</h1></body></html>";
                send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 404, "text/plain", new byte[0]);
    }

    /** The request's data and meta: form fields holding JSON text (FastHttp), or a JSON body (Volley). */
    private static JsonObject body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        String text = buf.toString(StandardCharsets.UTF_8).trim();
        JsonObject request = new JsonObject();
        if (text.startsWith("{")) {
            request = JsonParser.parseString(text).getAsJsonObject();
        } else if (!text.isEmpty()) {
            for (String field : text.split("&")) {
                int eq = field.indexOf('=');
                String key = URLDecoder.decode(field.substring(0, eq), StandardCharsets.UTF_8);
                request.add(key, JsonParser.parseString(URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8)));
            }
        }
        for (String key : new String[] { "data", "meta" }) {
            JsonElement value = request.get(key);
            if (value != null && value.isJsonPrimitive()) {
                request.add(key, JsonParser.parseString(value.getAsString()));
            } else if (value == null || !value.isJsonObject()) {
                request.add(key, new JsonObject());
            }
        }
        return request;
    }

    private JsonObject session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("PHPSESSID")) {
                    return sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    private JsonObject answer(String path, JsonObject request, JsonObject account) {
        JsonObject data = request.getAsJsonObject("data");
        if (path.equals("common/checkVersion")) {
            return checkVersion(data);
        }
        if (path.equals("login/login")) {
            return login(data);
        }
        if (account == null) {
            return reply(-2, null);
        }
        JsonObject store = seed.getAsJsonObject("store");
        JsonObject out = new JsonObject();
        switch (path) {
        case "login/logout":
            sessions.values().remove(account);
            return reply(0, out);
        case "page/total":
            out.add("banner", banners());
            out.add("service_time", seed.get("service_time"));
            JsonObject money = new JsonObject();
            money.add("balance", store.get("balance"));
            money.add("incoming", store.get("incoming"));
            money.addProperty("praise", count("reviews", "star", 5));
            out.add("account", money);
            JsonArray waiting = new JsonArray();
            for (JsonObject order : orders("store")) {
                if (i(order, "job_id") == 0) {
                    waiting.add(row(order));
                }
            }
            out.add("order", waiting);
            out.addProperty("ordering_count", orders("grab").size());
            return reply(0, out);
        case "order/list":
            return reply(0, list("order", storeOrders(data), i(data, "page")));
        case "order/ordering_list":
            JsonArray grab = new JsonArray();
            for (JsonObject order : orders("grab")) {
                grab.add(row(order));
            }
            out.add("order", grab);
            return reply(0, out);
        case "order/once_cleaning_ordering_detail":
        case "order/longterm_work_ordering_detail":
            return details(data, "grab");
        case "order/confirm_once_cleaning_detail":
        case "order/confirm_longterm_work_detail":
            return details(data, "store");
        case "order/once_cleaning_store_accept_order":
        case "order/longterm_work_store_accept_order":
            JsonObject grabbed = order(i(data, "order_id"));
            if (grabbed == null || !s(grabbed, "state").equals("grab")
                    || (i(grabbed, "worktype_id") == 8) != path.startsWith("order/once")) {
                return reply(1, null);
            }
            grabbed.addProperty("state", "store");
            if (data.has("job_id")) {
                grabbed.addProperty("job_id", i(data, "job_id"));
            }
            return reply(0, out);
        case "order/longterm_work_refuse_hand_order":
        case "order/once_cleaning_store_cancel_order":
            JsonObject dropped = order(i(data, "order_id"));
            if (dropped == null) {
                return reply(1, null);
            }
            dropped.addProperty("state", "refused");
            return reply(0, out);
        case "ayi/list":
            return reply(0, list("ayi", ayis(data), i(data, "page")));
        case "ayi/once_cleaning_add_job_to_store":
            JsonObject target = order(i(data, "order_id"));
            if (target == null || !s(target, "state").equals("store")) {
                return reply(-100, null);
            }
            if (ayi(i(data, "job_id")) == null) {
                return reply(1, null);
            }
            target.addProperty("job_id", i(data, "job_id"));
            return reply(0, out);
        case "common/get_share_url":
            JsonObject shared = order(i(data, "order_id"));
            if (shared == null) {
                return reply(1, null);
            }
            out.addProperty("url", address() + "/share/order?order_id=" + i(shared, "order_id") + "&type=" + i(data, "type"));
            out.addProperty("snsms", s(store, "store_name") + "：订单" + s(shared, "order_no") + " " + s(shared, "worktype_name"));
            out.addProperty("sms", s(store, "store_name") + "为您的订单" + s(shared, "order_no") + "服务，详情：" + s(out, "url"));
            return reply(0, out);
        case "common/get_review_share_url":
            JsonObject review = review(i(data, "review_id"));
            if (review == null) {
                return reply(1, null);
            }
            out.addProperty("url", address() + "/share/review?review_id=" + i(review, "review_id"));
            out.addProperty("snsms", s(store, "store_name") + "的服务评价：" + s(review, "describe"));
            return reply(0, out);
        case "user/getMyIncome":
            out = list("details", incomes(), i(data, "page"));
            JsonObject income = new JsonObject();
            income.addProperty("balance", String.format("%.2f", store.get("balance").getAsDouble()));
            income.addProperty("incoming", String.format("%.2f", store.get("incoming").getAsDouble()));
            income.add("good_review_reward", store.get("good_review_reward"));
            out.add("account", income);
            return reply(0, out);
        case "review/getStoreReviewList":
            out = list("details", reviews(), i(data, "page"));
            out.add("review_per", reviewPer());
            return reply(0, out);
        case "review/getOrderReviewDetails":
            return reviewDetails(data);
        case "user/get_equipment_notice_status":
            Integer status = notice.get(s(data, "registration_id"));
            out.addProperty("is_notice", status == null ? 1 : status);
            return reply(0, out);
        case "user/update_equipment_notice_status":
            notice.put(s(data, "registration_id"), i(data, "notice_status"));
            return reply(0, out);
        case "common/getServerInfo":
            out.addProperty("server_time", System.currentTimeMillis() / 1000);
            return reply(0, out);
        default:
            return reply(404, null);
        }
    }

    private static JsonObject reply(int status, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private JsonObject checkVersion(JsonObject data) {
        JsonObject latest = seed.getAsJsonObject("latest");
        String version = s(data, "version");
        JsonObject out = new JsonObject();
        out.addProperty("flag", compare(version, s(latest, "min_version")) < 0 ? 2
                : compare(version, s(latest, "version")) < 0 ? 1 : 0);
        out.add("version", latest.get("version"));
        out.add("size", latest.get("size"));
        out.add("content", latest.get("content"));
        return reply(0, out);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length && !x[k].isEmpty() ? Integer.parseInt(x[k]) : 0;
            int q = k < y.length && !y[k].isEmpty() ? Integer.parseInt(y[k]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** Status 3: no such account, 4: wrong password, 5: account disabled. */
    private JsonObject login(JsonObject data) {
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (s(account, "username").equals(s(data, "username"))) {
                if (!s(account, "password").equals(s(data, "password"))) {
                    return reply(4, null);
                }
                if (i(account, "disabled") != 0) {
                    return reply(5, null);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                sessions.put(token, account);
                JsonObject store = seed.getAsJsonObject("store");
                JsonObject out = new JsonObject();
                out.addProperty("uin", token);
                out.add("uid", account.get("uid"));
                out.add("username", account.get("username"));
                out.add("nickname", store.get("store_name"));
                for (String key : new String[] { "store_id", "store_name", "city_id", "city_name", "store_x", "store_y",
                        "balance", "incoming" }) {
                    out.add(key, store.get(key));
                }
                out.addProperty("praise", count("reviews", "star", 5));
                return reply(0, out);
            }
        }
        return reply(3, null);
    }

    private JsonArray banners() {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject banner = e.getAsJsonObject().deepCopy();
            banner.addProperty("img", address() + s(banner, "img"));
            if (!s(banner, "url").isEmpty()) {
                banner.addProperty("url", address() + s(banner, "url"));
            }
            out.add(banner);
        }
        return out;
    }

    /** Page n (from 1) of the rows, ten to a page, under the given key. */
    private static JsonObject list(String key, List<JsonObject> rows, int page) {
        JsonArray out = new JsonArray();
        for (int k = Math.max(page - 1, 0) * PAGE_SIZE; k < rows.size() && out.size() < PAGE_SIZE; k++) {
            out.add(rows.get(k));
        }
        JsonObject data = new JsonObject();
        data.add(key, out);
        data.addProperty("total", rows.size());
        return data;
    }

    private List<JsonObject> orders(String state) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            if (s(e.getAsJsonObject(), "state").equals(state)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The store's orders by category (1 fast, 2 long-term, 0 all), filter (1 today, 2 tomorrow) and order number. */
    private List<JsonObject> storeOrders(JsonObject data) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        List<JsonObject> mine = orders("store");
        mine.addAll(orders("done"));
        int category = i(data, "category_id"), filter = i(data, "filter");
        for (JsonObject order : mine) {
            boolean fast = i(order, "worktype_id") == 8;
            if ((category == 1 && !fast) || (category == 2 && fast) || (filter == 1 && i(order, "day") != 0)
                    || (filter == 2 && i(order, "day") != 1) || !s(order, "order_no").contains(s(data, "keywords"))) {
                continue;
            }
            out.add(row(order));
        }
        return out;
    }

    private JsonObject row(JsonObject order) {
        JsonObject row = new JsonObject();
        for (String key : new String[] { "order_id", "order_no", "worktype_id", "worktype_name", "name", "distance", "price",
                "clean_hours", "service_addr", "mobile", "is_assign_store", "last_can_operation_time" }) {
            row.add(key, order.get(key));
        }
        row.addProperty("service_time", time(order, "yyyy-MM-dd HH:mm"));
        row.addProperty("user_avatar", address() + s(order, "user_avatar"));
        return row;
    }

    private JsonObject details(JsonObject data, String state) {
        JsonObject order = order(i(data, "order_id"));
        if (order == null || !s(order, "state").equals(state)) {
            return reply(1, null);
        }
        JsonObject out = row(order);
        for (String key : new String[] { "special_needs", "other", "houses_area", "week", "user_need", "job_id" }) {
            if (order.has(key)) {
                out.add(key, order.get(key));
            }
        }
        out.addProperty("service_time_unix", calendar(order).getTimeInMillis() / 1000);
        out.addProperty("week", order.has("week") ? s(order, "week") : WEEK[calendar(order).get(Calendar.DAY_OF_WEEK) - 1]);
        out.add("store_name", seed.getAsJsonObject("store").get("store_name"));
        addAyi(out, i(order, "job_id"));
        out.addProperty("is_show_chage_ayi", state.equals("store") && i(order, "worktype_id") == 8 ? 1 : 0);
        JsonObject wrap = new JsonObject();
        wrap.add("order", out);
        return reply(0, wrap);
    }

    /** The name and avatar of the ayi with this job id, empty where there is none. */
    private void addAyi(JsonObject out, int jobId) {
        JsonObject ayi = ayi(jobId);
        out.addProperty("ayi_name", s(ayi, "name"));
        out.addProperty("ayi_avatar", ayi == null ? "" : address() + s(ayi, "avatar"));
    }

    private List<JsonObject> ayis(JsonObject data) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray("ayis")) {
            JsonObject ayi = e.getAsJsonObject();
            String keywords = s(data, "keywords");
            boolean can = i(data, "worktype_id") == 0
                    || ayi.getAsJsonArray("worktypes").contains(data.get("worktype_id").getAsJsonPrimitive());
            if (can && (s(ayi, "name").contains(keywords) || s(ayi, "mobile").contains(keywords))) {
                JsonObject row = ayi.deepCopy();
                row.remove("worktypes");
                row.addProperty("avatar", address() + s(ayi, "avatar"));
                out.add(row);
            }
        }
        return out;
    }

    private List<JsonObject> incomes() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray("incomes")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            JsonObject order = order(i(row, "order_id"));
            row.addProperty("order_no", order == null ? "" : s(order, "order_no"));
            row.addProperty("worktype_name", order == null ? "" : s(order, "worktype_name"));
            out.add(row);
        }
        return out;
    }

    private List<JsonObject> reviews() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray("reviews")) {
            JsonObject review = e.getAsJsonObject(), order = order(i(review, "order_id"));
            JsonObject row = new JsonObject();
            for (String key : new String[] { "order_id", "review_id", "describe", "content", "star" }) {
                row.add(key, review.get(key));
            }
            row.add("worktype_name", order.get("worktype_name"));
            addAyi(row, i(order, "job_id"));
            row.addProperty("date", time(order, "yyyy-MM-dd"));
            out.add(row);
        }
        return out;
    }

    /** The overall score (0 to 5) and, for 5 down to 1 stars (scores 10 to 2), each share and count. */
    private JsonArray reviewPer() {
        JsonArray reviews = seed.getAsJsonArray("reviews");
        JsonArray out = new JsonArray();
        JsonObject all = new JsonObject();
        double sum = 0;
        for (JsonElement e : reviews) {
            sum += i(e.getAsJsonObject(), "star");
        }
        all.addProperty("score", reviews.size() == 0 ? 0 : Math.round(sum / reviews.size() * 10) / 10.0);
        all.addProperty("num", reviews.size());
        out.add(all);
        for (int star = 5; star >= 1; star--) {
            int num = count("reviews", "star", star);
            JsonObject row = new JsonObject();
            row.addProperty("score", star * 2);
            row.addProperty("per", reviews.size() == 0 ? 0 : Math.round(num * 1000.0 / reviews.size()) / 10.0);
            row.addProperty("num", num);
            out.add(row);
        }
        return out;
    }

    private JsonObject reviewDetails(JsonObject data) {
        JsonObject review = review(i(data, "review_id"));
        JsonObject order = order(i(data, "order_id"));
        if (order == null) {
            return reply(1, null);
        }
        JsonObject out = new JsonObject();
        JsonObject who = new JsonObject();
        addAyi(who, i(order, "job_id"));
        out.add("ayi", who);
        for (JsonElement e : seed.getAsJsonArray("incomes")) {
            JsonObject row = e.getAsJsonObject();
            if (i(row, "order_id") == i(order, "order_id")) {
                JsonObject income = new JsonObject();
                income.add("total", row.get("total"));
                income.add("order_amount", row.get("price"));
                income.add("reward_store", row.get("reward_store"));
                income.add("reward_ayi", row.get("reward_ayi"));
                out.add("income", income);
            }
        }
        JsonObject about = new JsonObject();
        about.add("addr", order.get("service_addr"));
        about.add("name", order.get("name"));
        about.add("mobile", order.get("mobile"));
        about.addProperty("service_time", time(order, "yyyy-MM-dd HH:mm"));
        about.add("clean_hours", order.get("clean_hours"));
        out.add("order", about);
        JsonObject said = new JsonObject();
        if (review != null && i(review, "order_id") == i(order, "order_id")) {
            said.add("content", review.get("content"));
            said.addProperty("date", time(order, "yyyy-MM-dd"));
            said.add("star_describe", review.get("describe"));
            said.add("star", review.get("star"));
        }
        out.add("review", said);
        return reply(0, out);
    }

    private JsonObject order(int id) {
        return find("orders", "order_id", id);
    }

    private JsonObject ayi(int id) {
        return find("ayis", "job_id", id);
    }

    private JsonObject review(int id) {
        return find("reviews", "review_id", id);
    }

    private JsonObject find(String table, String key, int id) {
        for (JsonElement e : seed.getAsJsonArray(table)) {
            if (i(e.getAsJsonObject(), key) == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private int count(String table, String key, int value) {
        int n = 0;
        for (JsonElement e : seed.getAsJsonArray(table)) {
            n += i(e.getAsJsonObject(), key) == value ? 1 : 0;
        }
        return n;
    }

    /** The order's day (days from today) and time of day. */
    private static Calendar calendar(JsonObject order) {
        Calendar c = Calendar.getInstance();
        String[] hm = s(order, "time").split(":");
        c.add(Calendar.DAY_OF_MONTH, i(order, "day"));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static String time(JsonObject order, String pattern) {
        return new SimpleDateFormat(pattern).format(calendar(order).getTime());
    }

    private static int i(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
