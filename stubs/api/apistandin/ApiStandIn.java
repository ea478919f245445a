/*
 * Stand-in for the magazine platform's API, which can't be had here. A small HTTP server that answers
 * the calls of com.dci.evrorex.retrofit.ApiServices, computed from its data file (magazine-7605.json)
 * and from what the app sent it (users, purchases, subscriptions, clips, push tokens, usage records).
 * It also serves the editions' covers and pages (generated on the fly) and the images the data names.
 */
package apistandin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.cryptonode.jncryptor.AES256JNCryptor;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiStandIn {

    private static final Map<String, Integer> MONTHS = Map.of("2", 1, "4", 3, "5", 6, "6", 12);
    private static final int PAGE_SIZE = 3;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final String magId;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String base;
    private final Set<String> images = new HashSet<>();
    private final Map<String, String> encodedPaths = new HashMap<>();
    private final Map<String, List<String>> purchases = new HashMap<>();
    private final Map<String, List<String[]>> subscriptions = new HashMap<>();
    private final Set<String> usedCoupons = new HashSet<>();
    private final Set<String> guests = new HashSet<>();
    private final List<Map<String, String>> tokens = new ArrayList<>();
    private final List<Map<String, String>> records = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private int lastUserId;

    private record Reply(int status, String type, byte[] body) {
    }

    private ApiStandIn(int port) throws IOException {
        try (InputStream in = ApiStandIn.class.getResourceAsStream("/magazine-7605.json")) {
            if (in == null) {
                throw new IOException("magazine-7605.json is not on the classpath");
            }
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        magId = data.get("mag_id").getAsString();
        for (JsonElement user : data.getAsJsonArray("users")) {
            lastUserId = Math.max(lastUserId, Integer.parseInt(str(user.getAsJsonObject(), "userID")));
        }
        server = HttpServer.create();
        server.bind(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        linked(data, images);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port; see baseUrl()). */
    public static ApiStandIn start(int port) throws IOException {
        ApiStandIn standIn = new ApiStandIn(port);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** "http://127.0.0.1:<port>/", the base URL the app's API setting must name. */
    public String baseUrl() {
        return base;
    }

    public synchronized List<Map<String, String>> tokens() {
        return new ArrayList<>(tokens);
    }

    public synchronized List<Map<String, String>> records() {
        return new ArrayList<>(records);
    }

    /** The paths asked for, in order, e.g. "/api/magazine/7605/metadata". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** What the web payment service does on a paid single issue; false for an unknown user. */
    public synchronized boolean grantSingleIssue(String userId, String issueId) {
        if (user(userId) == null) {
            return false;
        }
        List<String> bought = purchases.computeIfAbsent(userId, k -> new ArrayList<>());
        if (!bought.contains(issueId)) {
            bought.add(issueId);
        }
        return true;
    }

    /**
     * What the web payment service does on a paid subscription (duration "2", "4", "5" or "6"): it
     * runs from the current edition (the latest published by today) to today plus the duration.
     */
    public synchronized boolean grantSubscription(String userId, String magazineId, String duration) {
        if (user(userId) == null || !magId.equals(magazineId) || !MONTHS.containsKey(duration)) {
            return false;
        }
        String today = LocalDate.now().toString();
        String start = "";
        for (String list : new String[] {"issues", "special_issues"}) {
            for (JsonObject issue : newestFirst(list)) {
                String date = str(issue, "editionPublished");
                if (date.compareTo(today) <= 0 && date.compareTo(start) > 0) {
                    start = date;
                }
            }
        }
        start = start.isEmpty() ? today : start;
        subscriptions.computeIfAbsent(userId, k -> new ArrayList<>()).add(new String[] {
                magazineId, start, LocalDate.now().plusMonths(MONTHS.get(duration)).toString()});
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String method = exchange.getRequestMethod();
            awaitPage(exchange.getRequestURI().getPath());
            Map<String, String> form = Collections.emptyMap();
            if (method.equals("POST")) {
                form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            reply = route(method, exchange.getRequestURI().getPath(), parse(exchange.getRequestURI().getRawQuery()),
                    form);
        } catch (Exception e) {
            reply = json(500, flag("0", String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply route(String method, String path, Map<String, String> query, Map<String, String> form)
            throws Exception {
        requests.add(path);
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        boolean get = method.equals("GET");
        if (get && p.length == 4 && path.startsWith("/api/magazine/" + magId + "/")) {
            return magazine(p[3], query);
        }
        if (get && p.length == 4 && path.startsWith("/api/user/")) {
            return userData(p[2], p[3], query.get("mag_id"));
        }
        if (get && p.length == 4 && path.startsWith("/files/" + magId + "/")) {
            return editionFile(p[2], p[3]);
        }
        if (get && images.contains(path.substring(1))) {
            return new Reply(200, "image/png", png(path, 320, 100));
        }
        switch (method + " " + path) {
            case "GET /api/forex":
                return json(200, data.get("forex"));
            case "GET /api/article":
                for (JsonElement article : data.getAsJsonArray("articles")) {
                    JsonObject a = article.getAsJsonObject();
                    if (magId.equals(query.get("mag_id")) && str(a, "issue_id").equals(query.get("issue_id"))
                            && str(a, "art_id").equals(query.get("art_id"))) {
                        return json(200, linked(a, null));
                    }
                }
                return json(404, flag("0", "No such article"));
            case "POST /api/user/login":
                return login(form.get("email"), form.get("password"));
            case "POST /api/user/register":
                return register(form.get("email"), form.get("password"), form.get("name"), form.get("country"),
                        form.get("guest_id"));
            case "POST /api/user/guest":
                String id = String.valueOf(++lastUserId);
                guests.add(id);
                return json(200, details(addUser(id, "guest" + id + "@guest.local", "", "", form.get("country"))));
            case "POST /api/user/coupon":
                return json(200, redeem(form.get("user_id"), form.get("mag_id"), form.get("coupon")));
            case "POST /api/purchase/single":
                return json(200, grantSingleIssue(form.get("user_id"), form.get("issue_id"))
                        ? flag("1", "Purchase recorded") : flag("0", "Unknown user"));
            case "POST /api/purchase/subscription":
                return json(200, grantSubscription(form.get("user_id"), form.get("mag_id"), form.get("duration"))
                        ? flag("1", "Subscription recorded") : flag("0", "Unknown user, magazine or duration"));
            case "POST /api/download":
                return json(200, download(form.get("user_id"), form.get("issue_id")));
            case "POST /api/clips/delete":
                JsonArray clips = data.getAsJsonArray("clips");
                for (int i = 0; i < clips.size(); i++) {
                    JsonObject clip = clips.get(i).getAsJsonObject();
                    if (str(clip, "user_id").equals(form.get("user_id")) && str(clip, "clip_id").equals(form.get("clip_id"))
                            && magId.equals(form.get("mag_id"))) {
                        clips.remove(i);
                        return json(200, flag("1", "Clip deleted"));
                    }
                }
                return json(200, flag("0", "No such clip"));
            case "POST /api/token":
                tokens.add(form);
                return json(200, flag("1", "Token recorded"));
            case "POST /api/record":
                records.add(form);
                return json(200, flag("1", "Record stored"));
            default:
                return json(404, flag("0", "Unknown path " + path));
        }
    }

    private Reply magazine(String what, Map<String, String> query) throws Exception {
        switch (what) {
            case "metadata":
                JsonObject metadata = data.getAsJsonObject("metadata").deepCopy();
                String first = null;
                for (JsonElement issue : data.getAsJsonArray("issues")) {
                    String published = str(issue.getAsJsonObject(), "editionPublished");
                    first = first == null || published.compareTo(first) < 0 ? published : first;
                }
                metadata.addProperty("and_first_issue_date", first);
                return json(200, metadata);
            case "issues":
                String before = query.getOrDefault("before", "");
                JsonArray page = new JsonArray();
                for (JsonObject issue : newestFirst("issues")) {
                    if (page.size() < PAGE_SIZE
                            && (before.isEmpty() || str(issue, "editionPublished").compareTo(before) < 0)) {
                        page.add(issueJson(issue));
                    }
                }
                return json(200, page);
            case "special_issues":
                JsonArray special = new JsonArray();
                for (JsonObject issue : newestFirst("special_issues")) {
                    special.add(issueJson(issue));
                }
                return json(200, special);
            case "prices":
            case "subscription_prices":
            case "banners":
            case "other_magazines":
                return json(200, linked(data.get(what), null));
            case "articles":
                JsonObject articles = new JsonObject();
                articles.add("articles", linked(data.get("articles"), null));
                return json(200, articles);
            default:
                return json(404, flag("0", "Unknown path"));
        }
    }

    private Reply userData(String userId, String what, String magazineId) {
        JsonArray answer = new JsonArray();
        boolean thisMagazine = magId.equals(magazineId);
        switch (what) {
            case "purchases":
                for (String issueId : thisMagazine ? purchases.getOrDefault(userId, List.of()) : List.<String>of()) {
                    answer.add(new JsonPrimitive(issueId));
                }
                return json(200, answer);
            case "subscriptions":
                for (String[] sub : subscriptions.getOrDefault(userId, List.of())) {
                    if (sub[0].equals(magazineId)) {
                        JsonObject period = new JsonObject();
                        period.addProperty("start", sub[1]);
                        period.addProperty("end", sub[2]);
                        answer.add(period);
                    }
                }
                return json(200, answer);
            case "clips":
                for (JsonElement clip : data.getAsJsonArray("clips")) {
                    if (thisMagazine && str(clip.getAsJsonObject(), "user_id").equals(userId)) {
                        JsonObject out = linked(clip, null).getAsJsonObject();
                        out.remove("user_id");
                        answer.add(out);
                    }
                }
                return json(200, answer);
            default:
                return json(404, flag("0", "Unknown path"));
        }
    }

    /** files/<magId>/<editionId>/cover.png, or files/<magId>/<editionId>/<i>.pdf for i = 1..number_pages. */
    private Reply editionFile(String editionId, String name) throws IOException {
        JsonObject issue = issue(editionId);
        if (issue != null && name.equals("cover.png")) {
            return new Reply(200, "image/png", png(editionId, 120, 160));
        }
        if (issue != null && name.matches("[1-9][0-9]*\\.pdf")) {
            int page = Integer.parseInt(name.substring(0, name.length() - 4));
            if (page <= Integer.parseInt(str(issue, "number_pages"))) {
                return new Reply(200, "application/pdf", pdf(str(issue, "editionName") + " - Page " + page));
            }
        }
        return json(404, flag("0", "No such file"));
    }

    private Reply login(String email, String password) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (str(user, "usrEmail").equalsIgnoreCase(email) && password != null && !password.isEmpty()
                    && password.equals(str(user, "password"))) {
                return json(200, details(user));
            }
        }
        return json(401, flag("0", "Wrong email or password"));
    }

    /** A new user, or with the id of a guest that this stand-in made, that guest with its purchases. */
    private Reply register(String email, String password, String name, String country, String guestId) {
        for (String field : new String[] {email, password, name, country}) {
            if (field == null || field.trim().isEmpty()) {
                return json(400, flag("0", "Please fill in every field"));
            }
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (str(user.getAsJsonObject(), "usrEmail").equalsIgnoreCase(email)) {
                return json(409, flag("0", "This email is already registered"));
            }
        }
        if (guestId != null && guests.remove(guestId)) {
            JsonObject guest = user(guestId);
            guest.addProperty("usrEmail", email.trim());
            guest.addProperty("password", password);
            guest.addProperty("usrFName", name);
            return json(200, details(guest));
        }
        return json(200, details(addUser(String.valueOf(++lastUserId), email.trim(), password, name, country)));
    }

    private JsonObject addUser(String id, String email, String password, String name, String country) {
        JsonObject user = new JsonObject();
        user.addProperty("userID", id);
        user.addProperty("uuid", UUID.randomUUID().toString());
        user.addProperty("isFBUser", "0");
        user.addProperty("usrEmail", email);
        user.addProperty("password", password);
        user.addProperty("fb_graphid", "");
        user.addProperty("usrFName", name);
        user.addProperty("usrImg", "");
        user.addProperty("country_Code", country == null ? "" : country);
        data.getAsJsonArray("users").add(user);
        return user;
    }

    private JsonObject redeem(String userId, String magazineId, String code) {
        for (JsonElement element : data.getAsJsonArray("coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            if (str(coupon, "coupon").equalsIgnoreCase(code) && str(coupon, "mag_id").equals(magazineId)) {
                if (!usedCoupons.add(str(coupon, "coupon") + "/" + userId)) {
                    return flag("0", "This coupon has already been used");
                }
                if (!grantSubscription(userId, magazineId, str(coupon, "duration"))) {
                    usedCoupons.remove(str(coupon, "coupon") + "/" + userId);
                    return flag("0", "Please log in to use a coupon");
                }
                List<String[]> subs = subscriptions.get(userId);
                return flag("1", "Subscribed until " + subs.get(subs.size() - 1)[2]);
            }
        }
        return flag("0", "Unknown coupon");
    }

    /**
     * Free editions ("-1"), bought ones, and those published within a subscription's period.
     */
    private JsonObject download(String userId, String issueId) {
        JsonObject issue = issue(issueId);
        if (issue == null) {
            return flag("0", "Unknown issue");
        }
        String published = str(issue, "editionPublished");
        boolean allowed = str(issue, "editionPriceIdentifier").equals("-1")
                || purchases.getOrDefault(userId, List.of()).contains(issueId);
        for (String[] sub : subscriptions.getOrDefault(userId, List.of())) {
            allowed |= published.compareTo(sub[1]) >= 0 && published.compareTo(sub[2]) <= 0;
        }
        return allowed ? flag("1", "") : flag("0", "Buy this issue or subscribe to download it");
    }

    private JsonObject issueJson(JsonObject issue) throws Exception {
        String editionId = str(issue, "editionId");
        String pages = base + "files/" + magId + "/" + editionId;
        JsonObject out = new JsonObject();
        for (String key : new String[] {"editionId", "editionName", "editionDescription", "editionPublished",
                "editionPriceIdentifier"}) {
            out.addProperty(key, str(issue, key));
        }
        out.addProperty("highRes", pages + "/cover.png");
        String path = encodedPaths.get(editionId);
        if (path == null) {
            path = Base64.getEncoder().encodeToString(new AES256JNCryptor().encryptData(
                    pages.getBytes(StandardCharsets.UTF_8), editionId.toCharArray()));
            encodedPaths.put(editionId, path);
        }
        JsonObject format = new JsonObject();
        format.addProperty("format_type", "pdf");
        format.addProperty("path", path);
        format.addProperty("is_sei", "0");
        format.addProperty("issthree", "0");
        format.addProperty("number_pages", str(issue, "number_pages"));
        format.addProperty("bucketname", "");
        JsonArray formats = new JsonArray();
        formats.add(format);
        out.add("formats", formats);
        return out;
    }

    private List<JsonObject> newestFirst(String list) {
        List<JsonObject> issues = new ArrayList<>();
        for (JsonElement issue : data.getAsJsonArray(list)) {
            issues.add(issue.getAsJsonObject());
        }
        issues.sort((a, b) -> str(b, "editionPublished").compareTo(str(a, "editionPublished")));
        return issues;
    }

    private JsonObject issue(String editionId) {
        for (String list : new String[] {"issues", "special_issues"}) {
            for (JsonElement issue : data.getAsJsonArray(list)) {
                if (str(issue.getAsJsonObject(), "editionId").equals(editionId)) {
                    return issue.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject user(String userId) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (str(user.getAsJsonObject(), "userID").equals(userId)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The UserDetails the app reads: the user without the password. */
    private static JsonObject details(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.remove("password");
        return out;
    }

    /** A copy with the base URL put before each "files/..." value; collects those paths into found. */
    private JsonElement linked(JsonElement element, Set<String> found) {
        if (element.isJsonPrimitive() && element.getAsString().startsWith("files/")) {
            if (found != null) {
                found.add(element.getAsString());
            }
            return new JsonPrimitive(base + element.getAsString());
        }
        if (element.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                out.add(linked(item, found));
            }
            return out;
        }
        if (element.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                out.add(entry.getKey(), linked(entry.getValue(), found));
            }
            return out;
        }
        return element;
    }

    private static byte[] png(String seed, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed.hashCode() & 0xFFFF) / 65535f, 0.55f, 0.75f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF showing text (plain ASCII, no parentheses or backslashes). */
    private static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 30 200 Td (" + text + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Contents 4 0 R"
                    + " /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject flag(String flag, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("flag", flag);
        out.addProperty("message", message);
        return out;
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        ApiStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("API stand-in at " + standIn.baseUrl());
    }

    private final Object pageLock = new Object();
    private int pagesLeft = -1;

    /** Serves only the next count page files (*.pdf); later ones wait for releasePages(). */
    public void holdPagesAfter(int count) {
        synchronized (pageLock) {
            pagesLeft = count;
        }
    }

    public void releasePages() {
        synchronized (pageLock) {
            pagesLeft = -1;
            pageLock.notifyAll();
        }
    }

    private void awaitPage(String path) throws InterruptedException {
        synchronized (pageLock) {
            while (path.endsWith(".pdf") && pagesLeft == 0) {
                pageLock.wait();
            }
            if (path.endsWith(".pdf") && pagesLeft > 0) {
                pagesLeft--;
            }
        }
    }
}
