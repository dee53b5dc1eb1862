// Stand-in for the app's server: the one server behind every "*.example" host the app names (paths under
// /api/v1.1.0/), serving /work/shared/API.md on com.sun.net.httpserver and Gson. State is kept in memory, seeded from
// stubs/server/seed.json. It also plays the parts no app request reaches: the SMS gateway (codes go to stdout and
// lastSmsCode), the payment provider's notification (confirmPayment) and the cabinets (takeBook, returnBook, closeDoor),
// which tests call. Every reply is HTTP 200 with {"status_code": int, "msg", "data"}; the outcome is in status_code.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {
    private static final String API = "/api/v1.1.0";
    private static final long DAY = 24L * 3600 * 1000;
    private static final int PER_PAGE = 10;
    /** The fee rule: 1.00 (100 cents) per started day of a loan, at least one day; nothing while a package lasts. */
    private static final long FEE_PER_DAY = 100;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Map<String, String> CHANNELS = map("1", "微信", "2", "支付宝", "3", "余额");
    /** Payment purpose → {finance row title, pay_type}. */
    private static final Map<String, String[]> PURPOSES = map("deposit", new String[]{"缴纳押金", "押金"},
            "package", new String[]{"购买会员", "会员"}, "recharge", new String[]{"充值", "充值"},
            "checkout", new String[]{"借书结算", "结算"}, "buy", new String[]{"购买图书", "购书"});
    private static final Comparator<Map<String, Object>> BY_DISTANCE = Comparator.comparingDouble(row -> (Double) row.get("distance"));

    interface Fn {
        Object run(Req r) throws IOException;
    }

    /** Thrown to answer with a status_code other than 200; the message goes in both msg and data. */
    static class Answer extends RuntimeException {
        final int code;

        Answer(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Title {
        String hash_id, name, author, img_url, sell_price;
        long isbn_id;
    }

    static class Cabinet {
        String hash_id, name, locale_name, address, img_url;
        double latitude, longitude;
        List<Map<String, Object>> floors;
    }

    static class Copy {
        String hash_id, book, cabinet;
        int floor;
    }

    static class Qr {
        String id, cabinet, category;
    }

    static class Locale {
        String hash_id, name, address, img_url;
        double latitude, longitude;
        List<String> cabinets;
    }

    static class SeedUser {
        String mobile, nickname;
        List<Long> wishes;
    }

    static class Seed {
        Map<String, Object> deposit, remind, tips, equities, welcome, invite, recharge;
        Map<String, List<Map<String, Object>>> report_types;
        Map<String, List<String>> pages;
        int credit_start;
        List<Title> titles;
        List<Cabinet> cabinets;
        List<Copy> copies;
        List<Qr> qrcodes;
        List<Locale> locales;
        List<Map<String, Object>> packages, coupons, activities, messages;
        List<SeedUser> users;
    }

    static class User {
        String hash_id, mobile, token, nickname, gender = "", avatar = "", userInfo, pledgeChannel;
        long pledge, recharge, present, deadline; // money in cents
        Map<String, Object> pkg;
        int credit;
        double lat, lng;
        final List<Map<String, Object>> credits = new ArrayList<>(), finance = new ArrayList<>(),
                purchases = new ArrayList<>(), messages = new ArrayList<>();
        final Map<String, String> favorites = new LinkedHashMap<>(); // book hash_id → created_at
        final Set<String> coupons = new HashSet<>(), read = new HashSet<>();
    }

    static class Wish {
        String hash_id, name, author, img_url, cabinetNo, address, created_at;
        long isbn_id;
        User user;
    }

    /** A borrow order. status: 0 out, 3 returned with the fee owed, 4 returned and settled, 7 bought. */
    static class Order {
        String hash_id, copy, book, toAt = "";
        User user;
        long start, end, fee;
        int type = 1, status;
        boolean seen;
    }

    static class Payment {
        String trade_no, purpose, target, channel, state = "pending";
        User user;
        long amount;
    }

    private final Seed seed;
    private final Map<String, Title> titles = new LinkedHashMap<>();
    private final Map<String, Cabinet> cabinets = new LinkedHashMap<>();
    private final Map<String, Copy> copies = new LinkedHashMap<>();
    private final Map<String, Qr> qrcodes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>(), tokens = new HashMap<>(), openids = new HashMap<>();
    private final Map<String, User> doors = new HashMap<>(); // cabinet hash_id → the user it is open for
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Wish> wishes = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final List<Map<String, Object>> reports = new ArrayList<>(), feedbacks = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<Pattern, Fn> routes = new LinkedHashMap<>();
    private final Random random = new SecureRandom();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final HttpServer http;
    private final ExecutorService executor;
    private int seq = 100;
    private int perPage = PER_PAGE;
    private String base; // "http://host:port" of the request being answered

    public StubServer(int port) {
        this(port, "stubs/server/seed.json");
    }

    public StubServer(int port, String seedPath) {
        try {
            seed = GSON.fromJson(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8), Seed.class);
            load();
            routes();
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    public static StubServer start(int port) {
        return new StubServer(port);
    }

    /** Starts the server alone: {@code mvn -q compile exec:java -Dexec.mainClass=server.StubServer -Dexec.args=8080}. */
    public static void main(String[] args) throws InterruptedException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Sharebook stub server on http://127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- Hooks for tests: the SMS gateway, the payment provider and the cabinets ----

    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The provider's notification that a pending payment is paid: applies its effect. False if none is pending. */
    public synchronized boolean confirmPayment(String tradeNo) {
        Payment p = payments.get(tradeNo);
        if (p == null || !p.state.equals("pending")) {
            return false;
        }
        settle(p);
        return true;
    }

    /** The trade_no of the newest pending payment of the user holding this token, or null. */
    public synchronized String latestPendingPayment(String token) {
        String last = null;
        for (Payment p : payments.values()) {
            if (p.user == tokens.get(token) && p.state.equals("pending")) {
                last = p.trade_no;
            }
        }
        return last;
    }

    /** The cabinet reports a copy taken at its open door: a type-1 borrow order for that door's user; its hash_id. */
    public synchronized String takeBook(String cabinetId, String copyId) {
        User u = openDoor(cabinetId);
        Copy k = copies.get(copyId);
        if (k == null || !cabinetId.equals(k.cabinet)) {
            throw new IllegalArgumentException(copyId + " is not in " + cabinetId);
        }
        Order o = new Order();
        o.hash_id = "O" + (++seq);
        o.user = u;
        o.copy = copyId;
        o.book = k.book;
        o.start = now();
        orders.add(o);
        k.cabinet = null;
        return o.hash_id;
    }

    /**
     * The cabinet reports a copy put back at its open door: closes the copy's order with its loan days and fee. A copy
     * returned at a door opened by someone else than the borrower makes the order a type-2 ("代还") order.
     */
    public synchronized String returnBook(String cabinetId, String copyId) {
        User u = openDoor(cabinetId);
        Order o = null;
        for (Order each : orders) {
            if (each.copy.equals(copyId) && each.status == 0) {
                o = each;
            }
        }
        if (o == null) {
            throw new IllegalArgumentException(copyId + " is not on loan");
        }
        o.end = now();
        o.toAt = time(o.end);
        o.fee = fee(o);
        o.status = o.fee > 0 ? 3 : 4;
        o.type = u == o.user ? 1 : 2;
        Copy k = copies.get(copyId);
        k.cabinet = cabinetId;
        List<Map<String, Object>> floors = cabinets.get(cabinetId).floors;
        boolean known = false;
        for (Map<String, Object> f : floors) {
            known |= ((Number) f.get("floor")).intValue() == k.floor;
        }
        if (!known) {
            k.floor = ((Number) floors.get(0).get("floor")).intValue();
        }
        credit(o.user, "归还图书", 1);
        return o.hash_id;
    }

    /** Rows per page of the paged lists (PER_PAGE unless a test sets fewer to page a short list). */
    public synchronized void setPerPage(int rows) {
        perPage = rows;
    }

    public synchronized void closeDoor(String cabinetId) {
        doors.remove(cabinetId);
    }

    public synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized List<Map<String, Object>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private User openDoor(String cabinetId) {
        User u = doors.get(cabinetId);
        if (u == null) {
            throw new IllegalStateException("the door of " + cabinetId + " is not open");
        }
        return u;
    }

    // ---- Seed and HTTP ----

    private void load() {
        for (Title t : seed.titles) {
            titles.put(t.hash_id, t);
        }
        for (Cabinet c : seed.cabinets) {
            cabinets.put(c.hash_id, c);
        }
        for (Copy k : seed.copies) {
            copies.put(k.hash_id, k);
        }
        for (Qr q : seed.qrcodes) {
            qrcodes.put(q.id, q);
        }
        for (SeedUser s : seed.users) {
            User u = newUser(s.mobile);
            u.nickname = s.nickname;
            for (long isbn : s.wishes) {
                Title t = byIsbn(isbn);
                addWish(u, isbn, t.name, t.author, null, "");
            }
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            base = "http://" + (r.host != null ? r.host : "127.0.0.1:" + port());
            String p = r.path;
            List<String> page = p.startsWith("/page/") ? seed.pages.get(p.substring(6)) : null;
            if (p.startsWith(API + "/")) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(absolute(api(r, p.substring(API.length())))));
            } else if (p.matches("/static/.+\\.(png|jpg)")) {
                send(ex, 200, "image/png", png(p.hashCode()));
            } else if (uploads.containsKey(p)) {
                send(ex, 200, p.endsWith(".png") ? "image/png" : "image/jpeg", uploads.get(p));
            } else if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + page.get(0) + "</title></head><body><h1>" + page.get(0) + "</h1><p>" + page.get(1) + "</p></body></html>");
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } finally {
            ex.close();
        }
    }

    private Object api(Req r, String path) {
        for (Map.Entry<Pattern, Fn> route : routes.entrySet()) {
            r.route = route.getKey().matcher(r.method + " " + path);
            if (r.route.matches()) {
                try {
                    return map("status_code", 200, "msg", "success", "data", route.getValue().run(r));
                } catch (Answer a) {
                    return map("status_code", a.code, "msg", a.getMessage(), "data", a.getMessage());
                } catch (RuntimeException | IOException e) {
                    return map("status_code", 500, "msg", e.toString(), "data", e.toString());
                }
            }
        }
        return map("status_code", 404, "msg", "no such api", "data", "no such api");
    }

    /** A copy of a reply where the server's own paths (images, pages, uploads) become URLs on the request's host. */
    @SuppressWarnings("unchecked")
    private Object absolute(Object o) {
        if (o instanceof String && ((String) o).matches("/(static|uploads|page)/.*")) {
            return base + o;
        } else if (o instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                copy.put(e.getKey(), absolute(e.getValue()));
            }
            return copy;
        } else if (o instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object each : (List<Object>) o) {
                copy.add(absolute(each));
            }
            return copy;
        }
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** A 32x32 PNG of one colour taken from {@code hash}: the picture behind every /static/ image. */
    private static byte[] png(int hash) throws IOException {
        int size = 32, row = 1 + size * 3;
        byte[] raw = new byte[size * row];
        for (int i = 0; i < raw.length; i++) {
            int x = i % row;
            raw[i] = x == 0 ? 0 : (byte) (hash >> (8 * ((x - 1) % 3)));
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typed = ByteBuffer.allocate(4 + data.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(data).array();
        CRC32 crc = new CRC32();
        crc.update(typed);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typed);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- Routes (paths after /api/v1.1.0) ----

    private void on(String route, Fn fn) {
        routes.put(Pattern.compile(route), fn);
    }

    private void routes() {
        on("GET /remind", r -> seed.remind);
        on("POST /sms", this::sms);
        on("POST /sms/verify", this::verify);
        on("POST /oauth", r -> {
            String kind = r.get("wx_openid") != null ? "wx_openid" : "qq_openid";
            User u = openids.get(kind + ":" + r.get(kind));
            if (u == null) {
                throw new Answer(1002, "请先绑定手机号");
            }
            return login(u);
        });
        on("GET /cabinets", this::cabinets);
        on("GET /cabinets/([^/]+)/books", r -> {
            Cabinet c = cabinets.get(r.arg(1));
            if (c == null) {
                throw new Answer(2003, "柜子不存在");
            }
            return map("floors", floors(c));
        });
        on("GET /search", this::search);
        on("GET /wishes/hot", this::hotWishes);
        on("GET /wishes/search", this::wishCabinets);
        on("GET /wishes", this::myWishes);
        on("POST /wishes", this::addWish);
        on("POST /wishes/([^/]+)", r -> {
            User u = user(r);
            if (!wishes.removeIf(w -> w.user == u && String.valueOf(w.isbn_id).equals(r.arg(1)))) {
                throw new Answer(404, "没有这个书愿");
            }
            return "成功取消书愿";
        });
        on("POST /qrcodes/([^/]+)", this::scan);
        on("GET /reports/([12])/scan", this::reportScan);
        on("GET /reports/([12])/new", r -> {
            user(r);
            return seed.report_types.get(r.arg(1));
        });
        on("POST /reports/([12])", this::report);
        on("POST /feedbacks", r -> {
            feedbacks.add(map("user", user(r).hash_id, "content", r.get("content", ""), "created_at", time(now())));
            return "吐槽成功";
        });
        on("GET /my/center", this::center);
        on("GET /my/profile", r -> {
            User u = user(r);
            return map("avatar", u.avatar, "nickname", u.nickname, "gender", u.gender, "mobile", u.mobile);
        });
        on("PUT /my/profile", this::editProfile);
        on("POST /my/avatar", r -> {
            User u = user(r);
            List<Req.Part> parts = r.files.get("avatar");
            if (parts == null) {
                throw new Answer(400, "请选择头像");
            }
            u.avatar = store("avatars", parts.get(0));
            return u.avatar;
        });
        on("GET /my/wallets", this::wallets);
        on("GET /my/cash_pledge/new", r -> {
            user(r);
            return map("cash_pledge", seed.deposit.get("amount"), "pay_cash_pledge_img", seed.deposit.get("img_url"));
        });
        on("POST /my/cash_pledge/pay", r -> {
            User u = user(r);
            if (u.pledge > 0) {
                throw new Answer(400, "您已交过押金");
            }
            return pay(r, u, "deposit", "", cents(seed.deposit.get("amount")));
        });
        on("POST /my/cash_pledge/refund", this::refund);
        on("GET /my/equities", r -> {
            user(r);
            return seed.equities;
        });
        on("GET /recharges/recharge_rules", r -> {
            user(r);
            return seed.recharge;
        });
        on("POST /my/recharges", r -> {
            User u = user(r);
            Map<String, Object> rule = find(rules(), r.get("rule_id"), "充值规则不存在");
            if ("3".equals(r.get("pay_channel"))) {
                throw new Answer(400, "不能用余额充值");
            }
            return pay(r, u, "recharge", r.get("rule_id"), cents(rule.get("amount")));
        });
        on("GET /my/checkout/new", this::checkoutList);
        on("POST /my/checkout", this::checkout);
        on("GET /packages", r -> map("packages", seed.packages, "recharge_balance", user(r).recharge / 100.0,
                "buy_member_card_tip", seed.tips.get("buy_member_card_tip")));
        on("POST /my/packages", r -> {
            User u = user(r);
            Map<String, Object> pkg = find(seed.packages, r.get("package_id"), "套餐不存在");
            return pay(r, u, "package", r.get("package_id"), cents(pkg.get("discount_price")));
        });
        on("GET /my/my_package", r -> {
            User u = user(r);
            if (pkg(u) == null) {
                throw new Answer(404, "您还没有会员套餐");
            }
            return map("package_name", u.pkg.get("name"), "deadline", time(u.deadline));
        });
        on("GET /my/coupons", r -> {
            User u = user(r);
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> c : seed.coupons) {
                Map<String, Object> row = new LinkedHashMap<>(c);
                row.put("if_used", u.coupons.contains(c.get("hash_id")) ? 1 : 0);
                rows.add(row);
            }
            return rows;
        });
        on("POST /my/coupons/([^/]+)", r -> {
            User u = user(r);
            u.coupons.add((String) find(seed.coupons, r.arg(1), "优惠券不存在").get("hash_id"));
            return "领取成功";
        });
        on("GET /my/finance_details", r -> page(r, "details", newestFirst(user(r).finance), false));
        on("GET /my/orders", this::orders);
        on("GET /my/orders/([^/]+)", r -> {
            Order o = order(user(r), r.arg(1));
            Title t = titles.get(o.book);
            // The book's hash_id is the order's: MyBookDetailActivity hands it to MyOrderBuyActivity as order_id.
            return Collections.singletonList(map("book", map("hash_id", o.hash_id, "name", t.name, "author", t.author,
                    "sell_price", t.sell_price, "from_cabinet_at", time(o.start), "to_cabinet_at", o.toAt, "img_url", t.img_url)));
        });
        on("GET /my/order_detail/([^/]+)/buy", r -> {
            User u = user(r);
            Order o = buyable(u, r.arg(1));
            Title t = titles.get(o.book);
            return map("hash_id", o.hash_id, "name", t.name, "img_url", t.img_url, "loan_days", loanDays(o),
                    "buy_book_tip", seed.tips.get("buy_book_tip"), "sell_price", cents(t.sell_price) / 100.0,
                    "loan_amount", fee(o) / 100.0, "recharge_balance", u.recharge / 100.0);
        });
        on("PUT /my/order_detail/([^/]+)/buy", r -> {
            User u = user(r);
            Order o = buyable(u, r.arg(1));
            return pay(r, u, "buy", o.hash_id, cents(titles.get(o.book).sell_price) + fee(o));
        });
        on("GET /my/purchased_books", r -> page(r, "books", newestFirst(user(r).purchases), true));
        on("GET /my/favorites/?", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<String, String> f : user(r).favorites.entrySet()) {
                Title t = titles.get(f.getKey());
                rows.add(map("hash_id", t.hash_id, "name", t.name, "author", t.author, "img_url", t.img_url, "created_at", f.getValue()));
            }
            return page(r, "favorites", newestFirst(rows), true);
        });
        on("PUT /my/favorites/([^/]+)", r -> {
            User u = user(r);
            if (!titles.containsKey(r.arg(1))) {
                throw new Answer(404, "图书不存在");
            }
            if (u.favorites.remove(r.arg(1)) != null) {
                return "已取消收藏";
            }
            u.favorites.put(r.arg(1), time(now()));
            return "已收藏";
        });
        on("GET /my/credits", r -> {
            User u = user(r);
            return page(r, "details", newestFirst(u.credits), u.credits.isEmpty());
        });
        on("GET /invites/invite", r -> {
            Map<String, Object> invite = new LinkedHashMap<>(seed.invite);
            invite.put("my_invite_amounts", "0.00");
            invite.put("my_invite_counts", 0);
            invite.put("invite_link", "/page/invite?code=" + user(r).hash_id);
            return invite;
        });
        on("GET /my/messages", r -> {
            User u = user(r);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : messages(u, r.get("type"))) {
                rows.add(map("id", m.get("id"), "title", m.get("title"), "is_read", u.read.contains(m.get("id")) ? 1 : 0,
                        "display_time", m.get("created_at"), "summary", m.get("summary")));
            }
            return page(r, "messages", newestFirst(rows), true);
        });
        on("PUT /my/messages/([^/]+)", r -> {
            User u = user(r);
            u.read.add((String) find(messages(u, null), r.arg(1), "消息不存在").get("id"));
            return "";
        });
        on("GET /my/messages/([^/]+)/detail", r -> {
            Map<String, Object> m = find(messages(user(r), null), r.arg(1), "消息不存在");
            return map("title", m.get("title"), "summary", m.get("summary"), "message", m.get("message"), "created_at", m.get("created_at"));
        });
        on("GET /activities", r -> {
            user(r);
            return page(r, "activities", seed.activities, true);
        });
        on("GET /locales", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Locale l : seed.locales) {
                int count = 0;
                for (String c : l.cabinets) {
                    count += shelf(c).size();
                }
                rows.add(map("hash_id", l.hash_id, "name", l.name, "address", l.address, "books_count", count, "img_url", l.img_url,
                        "distance", km(r, l.latitude, l.longitude)));
            }
            rows.sort(BY_DISTANCE);
            return rows;
        });
        on("GET /locales/([^/]+)/books", r -> {
            List<Map<String, Object>> categories = new ArrayList<>();
            for (Locale l : seed.locales) {
                if (!l.hash_id.equals(r.arg(1))) {
                    continue;
                }
                for (String c : l.cabinets) {
                    for (Map<String, Object> f : floors(cabinets.get(c))) {
                        categories.add(map("id", f.get("floor"), "name", f.get("floor_name"), "books", f.get("books")));
                    }
                }
            }
            return map("categories", categories);
        });
    }

    // ---- Sign-in ----

    private Object sms(Req r) {
        String mobile = r.get("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            throw new Answer(400, "手机号格式不正确");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return new ArrayList<>();
    }

    private Object verify(Req r) {
        String mobile = r.get("mobile", "");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(r.get("verifyCode"))) {
            throw new Answer(400, "验证码错误");
        }
        smsCodes.remove(mobile);
        User u = users.containsKey(mobile) ? users.get(mobile) : newUser(mobile);
        for (String kind : new String[]{"wx_openid", "qq_openid"}) {
            if (r.get(kind) != null) {
                openids.put(kind + ":" + r.get(kind), u);
                u.userInfo = r.get("user_info");
            }
        }
        return login(u);
    }

    /** A fresh token for the user (the old one stops working); the sign-in reply. */
    private Object login(User u) {
        tokens.remove(u.token);
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder token = new StringBuilder("tk");
        for (int i = 0; i < 30; i++) {
            token.append(chars.charAt(random.nextInt(chars.length())));
        }
        u.token = token.toString();
        tokens.put(u.token, u);
        return map("hash_id", u.hash_id, "api_token", u.token, "cash_pledge", money(u.pledge));
    }

    private User newUser(String mobile) {
        User u = new User();
        u.hash_id = String.valueOf(10001 + users.size());
        u.mobile = mobile;
        u.nickname = mobile.substring(0, 3) + "****" + mobile.substring(7);
        credit(u, "注册奖励", seed.credit_start);
        Map<String, Object> welcome = new LinkedHashMap<>(seed.welcome);
        welcome.put("id", "M" + (++seq));
        welcome.put("created_at", time(now()));
        u.messages.add(welcome);
        users.put(mobile, u);
        return u;
    }

    /** The user of the request's api_token: 401 for "0", none or an unknown token. */
    private User user(Req r) {
        User u = tokens.get(r.get("api_token", "0"));
        if (u == null) {
            throw new Answer(401, "请先登录");
        }
        return u;
    }

    /** As user(), but null for a guest (token "0" or none). */
    private User guest(Req r) {
        String token = r.get("api_token", "0");
        return token.equals("0") || token.isEmpty() ? null : user(r);
    }

    // ---- Cabinets, books, wishes ----

    private Object cabinets(Req r) {
        User u = guest(r);
        if (u != null) {
            u.lat = r.num("latitude");
            u.lng = r.num("longitude");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Cabinet c : cabinets.values()) {
            rows.add(map("hash_id", c.hash_id, "name", c.name, "locale_name", c.locale_name, "address", c.address,
                    "img_url", c.img_url, "distance", km(r, c.latitude, c.longitude), "books_count", shelf(c.hash_id).size(),
                    "latitude", c.latitude, "longitude", c.longitude));
        }
        rows.sort(BY_DISTANCE);
        Map<String, Object> data = page(r, "cabinets", rows, true);
        data.put("cash_pledge", u == null ? 0.0 : u.pledge / 100.0);
        return data;
    }

    /** The cabinet's floors with the titles on each, counted from its copies. */
    private List<Map<String, Object>> floors(Cabinet c) {
        List<Map<String, Object>> floors = new ArrayList<>();
        for (Map<String, Object> f : c.floors) {
            Map<String, Map<String, Object>> books = new LinkedHashMap<>();
            for (Copy k : shelf(c.hash_id)) {
                if (k.floor != ((Number) f.get("floor")).intValue()) {
                    continue;
                }
                Title t = titles.get(k.book);
                if (!books.containsKey(t.hash_id)) {
                    books.put(t.hash_id, map("hash_id", t.hash_id, "name", t.name, "author", t.author, "img_url", t.img_url, "isbn_count", 0));
                }
                books.get(t.hash_id).put("isbn_count", (Integer) books.get(t.hash_id).get("isbn_count") + 1);
            }
            floors.add(map("floor", f.get("floor"), "floor_name", f.get("floor_name"), "books", new ArrayList<>(books.values())));
        }
        return floors;
    }

    private Object search(Req r) {
        String keyword = r.get("keyword", "").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Title t : titles.values()) {
            int onShelf = 0, all = 0;
            Set<String> places = new LinkedHashSet<>();
            for (Copy k : copies.values()) {
                if (k.book.equals(t.hash_id)) {
                    all++;
                    if (k.cabinet != null) {
                        onShelf++;
                        places.add(cabinets.get(k.cabinet).locale_name + cabinets.get(k.cabinet).name);
                    }
                }
            }
            if (all > 0 && !keyword.isEmpty() && (t.name.contains(keyword) || t.author.contains(keyword))) {
                rows.add(map("name", t.name, "author", t.author, "status", onShelf, "isbn_id", t.isbn_id, "book_id", t.hash_id,
                        "addr", places.isEmpty() ? null : String.join("、", places), "img_url", t.img_url));
            }
        }
        if (rows.isEmpty()) {
            throw new Answer(1007, "未搜索到相关书籍");
        }
        return page(r, "books", rows, true);
    }

    private Object hotWishes(Req r) {
        User u = guest(r);
        String keyword = r.get("keyword", "").trim();
        Map<Long, Map<String, Object>> hot = new LinkedHashMap<>();
        for (Wish w : wishes) {
            if (!w.name.contains(keyword) && !w.author.contains(keyword)) {
                continue;
            }
            if (!hot.containsKey(w.isbn_id)) {
                hot.put(w.isbn_id, map("name", w.name, "author", w.author, "img_url", w.img_url, "isbn_id", w.isbn_id,
                        "is_wish", false, "wish_count", 0));
            }
            Map<String, Object> row = hot.get(w.isbn_id);
            row.put("wish_count", (Integer) row.get("wish_count") + 1);
            row.put("is_wish", (Boolean) row.get("is_wish") || w.user == u);
        }
        List<Map<String, Object>> rows = new ArrayList<>(hot.values());
        rows.sort((a, b) -> (Integer) b.get("wish_count") - (Integer) a.get("wish_count"));
        return page(r, "books", rows, true);
    }

    private Object wishCabinets(Req r) {
        User u = user(r);
        String keyword = r.get("keyword", "").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Cabinet c : cabinets.values()) {
            if ((c.locale_name + c.name + c.address).contains(keyword)) {
                rows.add(map("hash_id", c.hash_id, "address", c.locale_name + c.name + " " + c.address,
                        "distance", (int) Math.round(1000 * haversine(u.lat, u.lng, c.latitude, c.longitude))));
            }
        }
        if (rows.isEmpty()) {
            throw new Answer(1005, "没有找到投放地点");
        }
        return rows;
    }

    private Object myWishes(Req r) {
        User u = user(r);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Wish w : wishes) {
            int status = stocked(w.isbn_id) ? 2 : 1;
            if (w.user == u && (r.get("type") == null || r.get("type").equals(String.valueOf(status)))) {
                rows.add(map("hash_id", w.hash_id, "book_name", w.name, "book_author", w.author, "status", status,
                        "created_at", w.created_at, "cabinet_address", w.address, "cabinet_no", w.cabinetNo,
                        "img_url", w.img_url, "isbn_id", w.isbn_id));
            }
        }
        if (rows.isEmpty()) {
            throw new Answer(404, "没有书愿");
        }
        return page(r, "wishes", newestFirst(rows), true);
    }

    private Object addWish(Req r) {
        User u = user(r);
        long isbn = (long) r.num("isbn_id");
        Title t = byIsbn(isbn);
        String name = t != null ? t.name : r.get("name", "").trim();
        String author = t != null ? t.author : r.get("author", "").trim();
        if (name.isEmpty() || author.isEmpty()) {
            throw new Answer(400, "请填写书名和作者");
        }
        for (Wish w : wishes) {
            if (w.user == u && isbn > 0 && w.isbn_id == isbn) {
                throw new Answer(400, "已在书愿单中");
            }
        }
        addWish(u, isbn, name, author, cabinets.get(r.get("cabinet_id", "")), r.get("address", ""));
        return "加入书愿单成功";
    }

    /** A wish; one without an isbn_id (free text) gets an id of its own, above the catalogue's, to cancel it by. */
    private void addWish(User u, long isbn, String name, String author, Cabinet c, String address) {
        Wish w = new Wish();
        w.hash_id = "W" + (++seq);
        w.user = u;
        w.isbn_id = isbn > 0 ? isbn : 900000 + seq;
        w.name = name;
        w.author = author;
        Title t = byIsbn(isbn);
        w.img_url = t != null ? t.img_url : "/static/wish.png";
        w.cabinetNo = c != null ? c.name : "";
        w.address = address.isEmpty() && c != null ? c.address : address;
        w.created_at = time(now());
        wishes.add(w);
    }

    private boolean stocked(long isbn) {
        for (Copy k : copies.values()) {
            if (titles.get(k.book).isbn_id == isbn) {
                return true;
            }
        }
        return false;
    }

    private Title byIsbn(long isbn) {
        for (Title t : titles.values()) {
            if (t.isbn_id == isbn) {
                return t;
            }
        }
        return null;
    }

    private List<Copy> shelf(String cabinet) {
        List<Copy> list = new ArrayList<>();
        for (Copy k : copies.values()) {
            if (cabinet.equals(k.cabinet)) {
                list.add(k);
            }
        }
        return list;
    }

    // ---- Scanning a cabinet, reports ----

    /** Opens (category "open") or closes (category "close") a cabinet's door for the user; checks in API.md §16 order. */
    private Object scan(Req r) {
        User u = tokens.get(r.get("api_token", ""));
        if (u == null) {
            throw new Answer(2006, "用户不存在");
        }
        if (u.pledge == 0) {
            throw new Answer(2007, "用户未交押金");
        }
        if (!unpaid(u).isEmpty()) {
            throw new Answer(2008, "您还有借书款未付");
        }
        Qr q = qrcodes.get(r.arg(1));
        if (q == null) {
            throw new Answer(2001, "二维码不正确");
        }
        if (q.category == null || q.category.isEmpty()) {
            throw new Answer(2002, "二维码无类别");
        }
        if (!cabinets.containsKey(q.cabinet)) {
            throw new Answer(2003, "柜子不存在");
        }
        User holder = doors.get(q.cabinet);
        if (holder != null && holder != u) {
            throw new Answer(2009, "书柜正在使用中");
        }
        if (q.category.equals("close")) {
            if (holder == null) {
                throw new Answer(2010, "柜子处于关闭状态，无需再关");
            }
            doors.remove(q.cabinet);
            return "柜门已关";
        }
        if (holder == u) {
            throw new Answer(2004, "门已开，无需再开");
        }
        doors.put(q.cabinet, u);
        u.lat = r.num("latitude");
        u.lng = r.num("longitude");
        return "柜门已开";
    }

    private Object reportScan(Req r) {
        user(r);
        return subject(r.arg(1), r.get("qrcode_url", ""));
    }

    /** What a scanned QR text names: a copy's book (subject 1) or a cabinet (subject 2), by its last "/" segment. */
    private Map<String, Object> subject(String kind, String text) {
        String id = text.substring(text.lastIndexOf('/') + 1);
        if (kind.equals("1")) {
            if (!copies.containsKey(id)) {
                throw new Answer(400, "无法识别的图书二维码");
            }
            Title t = titles.get(copies.get(id).book);
            return map("name", t.name, "author", t.author, "img_url", t.img_url);
        }
        Cabinet c = qrcodes.containsKey(id) ? cabinets.get(qrcodes.get(id).cabinet) : null;
        if (c == null) {
            throw new Answer(400, "无法识别的书柜二维码");
        }
        return map("name", c.locale_name + c.name, "address", c.address);
    }

    private Object report(Req r) {
        User u = user(r);
        Set<String> known = new HashSet<>();
        for (Map<String, Object> type : seed.report_types.get(r.arg(1))) {
            known.add(String.valueOf(type.get("type_id")));
        }
        List<String> types = new ArrayList<>();
        for (String id : r.get("report_type", "").split(",")) {
            if (!id.trim().isEmpty()) {
                types.add(id.trim());
            }
        }
        if (types.isEmpty() || !known.containsAll(types)) {
            throw new Answer(400, "请选择问题类型");
        }
        if (r.get("subject_id", "").isEmpty()) {
            throw new Answer(400, "请先扫描二维码");
        }
        subject(r.arg(1), r.get("subject_id"));
        List<String> images = new ArrayList<>();
        for (Req.Part p : r.files.getOrDefault("imageFiles", Collections.emptyList())) {
            images.add(store("reports", p));
        }
        reports.add(map("user", u.hash_id, "subject", r.arg(1), "subject_id", r.get("subject_id"), "report_type", types,
                "description", r.get("description", ""), "images", images, "created_at", time(now())));
        return "报修成功";
    }

    /** Keeps an uploaded file, served at the returned path. */
    private String store(String folder, Req.Part part) {
        String path = "/uploads/" + folder + "/" + (++seq) + (part.filename.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
        uploads.put(path, part.bytes);
        return path;
    }

    // ---- My centre ----

    private Object center(Req r) {
        User u = user(r);
        int newLoans = 0, unread = 0;
        for (Order o : orders) {
            newLoans += o.user == u && o.type == 1 && !o.seen ? 1 : 0;
        }
        for (Map<String, Object> m : messages(u, null)) {
            unread += u.read.contains(m.get("id")) ? 0 : 1;
        }
        return map("avatar", u.avatar, "nickname", u.nickname, "hash_id", u.hash_id, "credit_point", u.credit,
                "total_balance", money(u.recharge + u.present), "package_name", pkg(u) != null ? u.pkg.get("name") : null,
                "new_loan_book_count", newLoans, "new_message_count", unread);
    }

    private Object editProfile(Req r) {
        User u = user(r);
        if (r.get("nickname") != null) {
            if (r.get("nickname").trim().isEmpty()) {
                throw new Answer(400, "昵称不能为空");
            }
            u.nickname = r.get("nickname").trim();
        } else if ("1".equals(r.get("gender")) || "2".equals(r.get("gender"))) {
            u.gender = r.get("gender").equals("1") ? "男" : "女";
        } else {
            throw new Answer(400, "请选择性别");
        }
        return "修改成功";
    }

    private void credit(User u, String name, int points) {
        u.credit += points;
        u.credits.add(map("name", name, "point", (points >= 0 ? "+" : "") + points, "created_at", time(now())));
    }

    /** Messages of a type: "1" the user's own, "2" system ones, null both. */
    private List<Map<String, Object>> messages(User u, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (!"2".equals(type)) {
            list.addAll(u.messages);
        }
        if (!"1".equals(type)) {
            list.addAll(seed.messages);
        }
        return list;
    }

    // ---- Wallet and payments ----

    private Object wallets(Req r) {
        User u = user(r);
        Map<String, Object> info = map("recharge_balance", money(u.recharge), "present_balance", money(u.present),
                "total_balance", money(u.recharge + u.present), "tip", seed.tips.get("wallet_tip"),
                "pay_cash_pledge_tip", seed.tips.get("pay_cash_pledge_tip"), "cash_pledge", money(u.pledge),
                "member_card", seed.tips.get("member_card"));
        Map<String, Object> pkg = pkg(u) == null ? null : map("package_name", u.pkg.get("name"),
                "remainder_days", (int) ((u.deadline - now() + DAY - 1) / DAY), "package_img", u.pkg.get("img_url"));
        return map("wallet_info", info, "package_info", pkg);
    }

    private Object refund(Req r) {
        User u = user(r);
        if (u.pledge == 0) {
            throw new Answer(400, "您还未交押金");
        }
        for (Order o : orders) {
            if (o.user == u && (o.status == 0 || o.status == 3)) {
                throw new Answer(1003, "您还有未还的书或未付的借书款，不能退押金");
            }
        }
        if (doors.containsValue(u)) {
            throw new Answer(1004, "您正在使用书柜，不能退押金");
        }
        finance(u, "押金退还", "+", u.pledge, "退押金", u.pledgeChannel);
        u.pledge = 0;
        throw new Answer(1012, "退押金成功，押金将原路退回");
    }

    private Object checkoutList(Req r) {
        User u = user(r);
        List<Map<String, Object>> rows = new ArrayList<>();
        long total = 0;
        for (Order o : unpaid(u)) {
            rows.add(map("hash_id", o.hash_id, "name", titles.get(o.book).name, "loan_days", loanDays(o),
                    "from_cabinet_at", time(o.start), "consume", money(o.fee)));
            total += o.fee;
        }
        return map("books", rows, "total_consume", total / 100.0, "total_balance", (u.recharge + u.present) / 100.0);
    }

    private Object checkout(Req r) {
        User u = user(r);
        List<String> ids = new ArrayList<>();
        long total = 0;
        for (String id : r.get("order_ids", "").split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            Order o = order(u, id.trim());
            if (o.status != 3) {
                throw new Answer(400, "订单无需结算");
            }
            ids.add(o.hash_id);
            total += o.fee;
        }
        if (ids.isEmpty()) {
            throw new Answer(400, "请选择要结算的订单");
        }
        return pay(r, u, "checkout", String.join(",", ids), total);
    }

    /**
     * A payment record. Balance ("3") settles at once; Alipay ("2", data = the order-info string) and WeChat ("1",
     * data = the prepay fields) stay pending until confirmPayment.
     */
    private Object pay(Req r, User u, String purpose, String target, long amount) {
        String channel = r.get("pay_channel", "");
        if (!CHANNELS.containsKey(channel)) {
            throw new Answer(400, "请选择支付方式");
        }
        if (channel.equals("3") && u.recharge + u.present < amount) {
            throw new Answer(400, "余额不足");
        }
        Payment p = new Payment();
        p.trade_no = "T" + (++seq);
        p.user = u;
        p.purpose = purpose;
        p.target = target;
        p.channel = channel;
        p.amount = amount;
        payments.put(p.trade_no, p);
        if (channel.equals("3")) {
            long fromRecharge = Math.min(u.recharge, amount);
            u.recharge -= fromRecharge;
            u.present -= amount - fromRecharge;
            settle(p);
            return "支付成功";
        }
        // An Alipay app-pay order string normally carries the merchant's own app_id and an RSA
        // signature over its fields, which the provider checks. Here app_id is a fixed
        // placeholder, sign is the literal "stub", and no field value is URL-encoded, the Chinese
        // subject included.
        if (channel.equals("2")) {
            return "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + p.trade_no
                    + "&total_amount=" + money(amount) + "&subject=" + PURPOSES.get(purpose)[0] + "&sign=stub";
        }
        // WeChat Pay signs these prepay fields with the merchant's key. Here appid and partner_id
        // are fixed, prepay_id is just "wx" plus trade_no, and sign is only the upper-case hex of
        // the Java hashCode of trade_no plus nonce.
        String nonce = Long.toHexString(random.nextLong());
        return map("appid", "wx0000000000000000", "partner_id", "1900000000", "prepay_id", "wx" + p.trade_no,
                "nonce_str", nonce, "timestamp", String.valueOf(now() / 1000), "package", "Sign=WXPay",
                "packageX", "Sign=WXPay", "sign", Integer.toHexString((p.trade_no + nonce).hashCode()).toUpperCase());
    }

    /** Applies a paid payment's effect and writes its finance rows. */
    private void settle(Payment p) {
        User u = p.user;
        p.state = "paid";
        finance(u, PURPOSES.get(p.purpose)[0], p.purpose.equals("recharge") ? "+" : "-", p.amount, PURPOSES.get(p.purpose)[1], p.channel);
        if (p.purpose.equals("deposit")) {
            u.pledge = p.amount;
            u.pledgeChannel = p.channel;
        } else if (p.purpose.equals("package")) {
            Map<String, Object> pkg = find(seed.packages, p.target, "");
            u.deadline = (pkg(u) != null ? u.deadline : now()) + ((Number) pkg.get("days")).longValue() * DAY;
            u.pkg = pkg;
        } else if (p.purpose.equals("recharge")) {
            long reward = cents(find(rules(), p.target, "").get("reward"));
            u.recharge += p.amount;
            u.present += reward;
            if (reward > 0) {
                finance(u, "充值赠送", "+", reward, "赠送", p.channel);
            }
        } else if (p.purpose.equals("checkout")) {
            for (String id : p.target.split(",")) {
                order(u, id).status = 4;
            }
        } else {
            Order o = order(u, p.target);
            Title t = titles.get(o.book);
            o.fee = p.amount - cents(t.sell_price);
            o.status = 7;
            copies.remove(o.copy);
            u.purchases.add(map("hash_id", t.hash_id, "name", t.name, "sell_price", t.sell_price, "img_url", t.img_url,
                    "amount", money(p.amount), "trade_no", p.trade_no, "order_id", o.hash_id, "created_at", time(now())));
        }
    }

    private void finance(User u, String status, String sign, long amount, String type, String channel) {
        u.finance.add(map("hash_id", "F" + (++seq), "status", status, "sign", sign, "amount", money(amount),
                "pay_type", type, "pay_channel", CHANNELS.get(channel), "created_at", time(now())));
    }

    private Map<String, Object> pkg(User u) {
        return u.pkg != null && u.deadline > now() ? u.pkg : null;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> rules() {
        return (List<Map<String, Object>>) seed.recharge.get("rules");
    }

    // ---- Orders ----

    private Object orders(Req r) {
        User u = user(r);
        int type = "2".equals(r.get("type")) ? 2 : 1;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : orders) {
            if (o.user == u && o.type == type) {
                Title t = titles.get(o.book);
                rows.add(map("hash_id", o.hash_id, "name", t.name, "sell_price", t.sell_price, "img_url", t.img_url,
                        "consume", money(fee(o)), "from_cabinet_at", time(o.start), "to_cabinet_at", o.toAt,
                        "status", o.status, "loan_days", loanDays(o)));
                o.seen = true;
            }
        }
        Map<String, Object> data = page(r, "books", newestFirst(rows), true);
        data.put("is_need_checkout", unpaid(u).isEmpty() ? 0 : 1);
        return data;
    }

    private Order order(User u, String id) {
        for (Order o : orders) {
            if (o.user == u && o.hash_id.equals(id)) {
                return o;
            }
        }
        throw new Answer(404, "订单不存在");
    }

    private Order buyable(User u, String id) {
        Order o = order(u, id);
        if (o.status != 0) {
            throw new Answer(400, "只能购买借阅中的图书");
        }
        return o;
    }

    /** Returned orders whose fee is still owed. */
    private List<Order> unpaid(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.user == u && o.status == 3) {
                list.add(o);
            }
        }
        return list;
    }

    private int loanDays(Order o) {
        long end = o.status == 0 ? now() : o.end;
        return (int) Math.max(1, (end - o.start + DAY - 1) / DAY);
    }

    /** The fee so far of a loan still out, else the fee fixed at its return (see FEE_PER_DAY). */
    private long fee(Order o) {
        return o.status != 0 ? o.fee : pkg(o.user) != null ? 0 : loanDays(o) * FEE_PER_DAY;
    }

    // ---- Small helpers ----

    /** One page of rows under {@code key} with per_page and last_page; 404 for a page without rows if notFound. */
    private Map<String, Object> page(Req r, String key, List<?> rows, boolean notFound) {
        int page = Math.max(1, (int) r.num("page"));
        int from = Math.min(rows.size(), (page - 1) * perPage);
        List<?> slice = rows.subList(from, Math.min(rows.size(), from + perPage));
        if (slice.isEmpty() && notFound) {
            throw new Answer(404, "没有更多数据");
        }
        return map(key, new ArrayList<>(slice), "per_page", perPage, "last_page", Math.max(1, (rows.size() + perPage - 1) / perPage));
    }

    private static <T> List<T> newestFirst(List<T> rows) {
        List<T> copy = new ArrayList<>(rows);
        Collections.reverse(copy);
        return copy;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String id, String missing) {
        for (Map<String, Object> row : rows) {
            if (String.valueOf(row.get(row.containsKey("hash_id") ? "hash_id" : "id")).equals(id)) {
                return row;
            }
        }
        throw new Answer(404, missing);
    }

    /** Kilometres from the request's longitude/latitude, to the metre. */
    private static double km(Req r, double lat, double lng) {
        return Math.round(haversine(r.num("latitude"), r.num("longitude"), lat, lng) * 1000) / 1000.0;
    }

    private static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(a));
    }

    private static String money(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    private static long cents(Object amount) {
        return Math.round(Double.parseDouble(String.valueOf(amount)) * 100);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private String time(long ms) {
        return format.format(new Date(ms));
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... keysAndValues) {
        Map<String, V> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return map;
    }
}
