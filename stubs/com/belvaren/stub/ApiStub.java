/*
 * Stand-in for the app's PHP web API, which can't be had here. It serves every URL of Config on
 * loopback with the JDK's HttpServer, from the form fields the app posts and the JSON keys it
 * reads. Accounts, wallets, bids, wins, deposits, withdrawals and transactions are kept in memory;
 * games with their declared results, rates, slider images and the details settings come from
 * data.txt beside this file. Payment is not rebuilt: a deposit is recorded as requested and unpaid,
 * and only a test's own call to credit() adds money to a wallet.
 *
 * Run on its own: java stubs/com/belvaren/stub/ApiStub.java [port] [data file], from the project's root.
 */

package com.belvaren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ApiStub {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a");

    public static class Account {
        public String name, mobile, password, email = "", status, otp, token;
        public long wallet;
    }

    static class Game {
        String name, openTime, closeTime, openPana, closePana, gameStatus, marketStatus;
    }

    public static class Bid {
        public int id;
        public String mobile, game, type, session, openDigit = "-", openPana = "-", closeDigit = "-", closePana = "-", date;
        public long points, won;
    }

    final Map<String, String> settings = new HashMap<>();
    final List<Game> games = new ArrayList<>();
    final Map<String, Double> rates = new LinkedHashMap<>();
    final List<String> slides = new ArrayList<>();
    public final Map<String, Account> accounts = new HashMap<>();
    public final List<Bid> bids = new ArrayList<>();
    final List<String[]> moves = new ArrayList<>(); // mobile, amount, updated amount, remark, date, time
    public final List<String[]> deposits = new ArrayList<>(); // mobile, amount, remark, date, state
    /** A test's own hold: requests to these paths wait unanswered until release(). */
    public final Set<String> held = new HashSet<>();
    final List<HttpExchange> waiting = new ArrayList<>();
    final Path images;
    final Random random = new Random();
    HttpServer server;

    public ApiStub(Path dataFile) throws IOException {
        images = dataFile.resolveSibling("image");
        for (String line : Files.readAllLines(dataFile)) {
            String[] f = line.split("\\|");
            if (line.startsWith("setting|")) settings.put(f[1], f[2]);
            if (line.startsWith("rate|")) rates.put(f[1], Double.parseDouble(f[2]));
            if (line.startsWith("slider|")) slides.add(f[1]);
            if (line.startsWith("game|")) {
                Game game = new Game();
                game.name = f[1];
                game.openTime = f[2];
                game.closeTime = f[3];
                game.openPana = f[4];
                game.closePana = f[5];
                game.gameStatus = f[6];
                game.marketStatus = f[7];
                games.add(game);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiStub stub = new ApiStub(Path.of(args.length > 1 ? args[1] : "stubs/data.txt"));
        System.out.println("Serving the web API on http://127.0.0.1:" + stub.start(port));
    }

    /** Starts serving on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A confirmed payment: a test's own call, the only way money enters a wallet. */
    public synchronized void credit(String mobile, long amount) {
        Account account = accounts.get(mobile);
        account.wallet += amount;
        move(account, amount, "Deposit");
    }

    public synchronized void release() throws IOException {
        held.clear();
        for (HttpExchange exchange : waiting) handle(exchange);
        waiting.clear();
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            if (held.contains(path.replace("/application_api/", "/"))) {
                waiting.add(exchange);
                return;
            }
        }
        Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
        p.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.startsWith("/image/") && Files.isRegularFile(images.resolve(path.substring(7)))) {
            body = Files.readAllBytes(images.resolve(path.substring(7)));
            type = "image/png";
        } else {
            String text;
            synchronized (this) {
                text = answer(path.replace("/application_api/", "/"), p);
            }
            if (text == null) {
                status = 404;
                text = "Not found";
            } else if (path.equals("/panel-chart.php")) {
                type = "text/html; charset=utf-8";
            }
            body = text.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public String answer(String path, Map<String, String> p) {
        Account account = accounts.get(p.getOrDefault("mobile", p.getOrDefault("phone_number", "")));
        switch (path) {
            case "/register.php":
                if (account != null) return refuse("Mobile number already registered");
                account = new Account();
                account.name = p.get("name");
                account.mobile = p.get("mobile");
                account.password = p.get("password");
                account.status = settings.get("account_status");
                accounts.put(account.mobile, account);
                return success(accountJson(account));
            case "/login.php":
                if (account == null || !account.password.equals(p.get("password")))
                    return refuse("Invalid mobile number or password");
                return success(accountJson(account));
            case "/send-otp.php":
                if (account == null) return refuse("Mobile number is not registered");
                account.otp = String.format("%04d", random.nextInt(10000));
                return success(json("mobile", account.mobile, "otp", account.otp));
            case "/details.php":
                if (account == null) return refuse("Account not found");
                return success(json("wallet", account.wallet, "start_time", settings.get("start_time"),
                        "min_bid", settings.get("min_bid"), "max_bid", settings.get("max_bid"), "status", account.status,
                        "alert_message", settings.get("alert_message"), "admin_whatsapp", settings.get("admin_whatsapp"),
                        "how_to", settings.get("how_to")));
            case "/wallet.php":
                if (account == null) return refuse("Account not found");
                return success(json("wallet", account.wallet));
            case "/edit-profile.php":
                if (account == null) return message("0", "Account not found");
                account.name = p.get("name");
                return message("1", "Profile updated");
            case "/last-seen.php":
                if (account == null) return message("0", "Account not found");
                account.token = p.get("token");
                return message("1", "Token saved");
            case "/games.php": {
                List<String> rows = new ArrayList<>();
                for (Game g : games) {
                    rows.add(json("games_name", g.name, "open_time", g.openTime, "close_time", g.closeTime,
                            "open_pana", g.openPana, "open_digit", digit(g.openPana), "close_digit", digit(g.closePana),
                            "close_pana", g.closePana, "game_status", g.gameStatus, "market_status", g.marketStatus));
                }
                return result(rows);
            }
            case "/slider.php": {
                List<String> rows = new ArrayList<>();
                for (String slide : slides) rows.add(json("image", slide));
                return result(rows);
            }
            case "/rates.php": {
                List<String> rows = new ArrayList<>();
                rates.forEach((name, rate) -> rows.add(json("game_type", name, "rate", number(rate))));
                return result(rows);
            }
            case "/bids.php":
            case "/wins.php": {
                List<String> rows = new ArrayList<>();
                for (Bid b : bids) {
                    if (!b.mobile.equals(p.get("phone_number")) || !within(b.date, p) || path.equals("/wins.php") && b.won == 0)
                        continue;
                    rows.add(json("bid_id", b.id, "game_name", b.game, "game_type", b.type, "session", b.session,
                            "open_pana", b.openPana, "open_digit", b.openDigit, "close_pana", b.closePana,
                            "close_digit", b.closeDigit, "points_action", b.points, "winning_points", b.won, "date", b.date));
                }
                return result(rows);
            }
            case "/transaction.php": {
                List<String> rows = new ArrayList<>();
                for (String[] m : moves) {
                    if (m[0].equals(p.get("phone_number")) && within(m[4], p))
                        rows.add(json("amount", m[1], "updated_amount", m[2], "remark", m[3], "date", m[4], "time", m[5]));
                }
                return result(rows);
            }
            case "/deposit.php": {
                if (account == null) return message("0", "Account not found");
                long amount = amount(p.get("amount"));
                if (amount <= 0) return message("0", "Amount is Required.");
                deposits.add(new String[]{account.mobile, String.valueOf(amount), p.get("remark"), today(), "unpaid"});
                return message("1", "Deposit request of ₹" + amount + " by " + p.get("remark")
                        + " is recorded; the wallet is credited once the payment is confirmed.");
            }
            case "/withdraw.php": {
                if (account == null) return message("0", "Account not found");
                long amount = amount(p.get("amount"));
                if (amount <= 0) return message("0", "Amount is Required.");
                if (amount > account.wallet) return message("0", "in sufficient Fund.");
                account.wallet -= amount;
                move(account, -amount, "Withdraw " + p.get("remark"));
                return message("1", "Withdraw request of ₹" + amount + " is accepted.");
            }
            case "/add-bid.php":
            case "/add-sangam.php":
                return placeBids(account, p, path.equals("/add-bid.php"));
            case "/panel-chart.php": {
                for (Game g : games) {
                    if (g.name.equals(p.get("id"))) {
                        return "<html><body><h2>" + g.name + "</h2><table border=\"1\"><tr><th>Date</th><th>Result</th></tr><tr><td>"
                                + today() + "</td><td>" + g.openPana + "-" + digit(g.openPana) + digit(g.closePana) + "-"
                                + g.closePana + "</td></tr></table></body></html>";
                    }
                }
                return null;
            }
            default:
                return null;
        }
    }

    // Takes the points of every entry from the wallet, records the bids, and pays those that match
    // the game's declared result at their type's rate
    String placeBids(Account account, Map<String, String> p, boolean single) {
        if (account == null) return message("0", "Account not found");
        Game game = null;
        for (Game g : games) if (g.name.equals(p.get("game_name"))) game = g;
        if (game == null) return message("0", "Game not found");
        if (game.gameStatus.equals("0")) return message("0", "Market Closed for Today");
        String type = p.get("game_type");
        String[] points = p.getOrDefault("points", "").split(",", -1);
        String[] sessions = p.getOrDefault("sessions", "").split(",", -1);
        String[] firsts = p.getOrDefault(single ? "digits" : "open_panas", "").split(",", -1);
        String[] seconds = p.getOrDefault("close_panas", "").split(",", -1);
        long total = 0;
        for (String point : points) {
            if (amount(point) <= 0) return message("0", "Points are Required.");
            total += amount(point);
        }
        if (total > account.wallet) return message("0", "in sufficient Fund.");
        for (int i = 0; i < points.length; i++) {
            Bid bid = new Bid();
            bid.id = bids.size() + 1;
            bid.mobile = account.mobile;
            bid.game = game.name;
            bid.type = type;
            bid.session = sessions[i];
            bid.points = amount(points[i]);
            bid.date = today();
            boolean open = sessions[i].equals("Open");
            String first = firsts[i];
            if (type.equals("Single Digit")) {
                if (open) bid.openDigit = first; else bid.closeDigit = first;
            } else if (type.equals("Jodi Digit")) {
                bid.openDigit = first.substring(0, 1);
                bid.closeDigit = first.substring(1);
            } else if (type.equals("Half Sangam") && open) {
                bid.openDigit = first;
                bid.closePana = seconds[i];
            } else if (type.equals("Half Sangam")) {
                bid.openPana = first;
                bid.closeDigit = seconds[i];
            } else if (type.equals("Full Sangam")) {
                bid.openPana = first;
                bid.closePana = seconds[i];
            } else if (open) {
                bid.openPana = first;
            } else {
                bid.closePana = first;
            }
            bids.add(bid);
            account.wallet -= bid.points;
            move(account, -bid.points, "Bid " + game.name + " " + type + " " + first + (single ? "" : " " + seconds[i]));
            if (matches(bid.openDigit, digit(game.openPana)) && matches(bid.openPana, game.openPana)
                    && matches(bid.closeDigit, digit(game.closePana)) && matches(bid.closePana, game.closePana)) {
                bid.won = (long) Math.floor(bid.points * rates.getOrDefault(type, 0.0));
                account.wallet += bid.won;
                move(account, bid.won, "Win " + game.name + " " + type);
            }
        }
        return "{\"success\":\"1\",\"msg\":\"Bid placed successfully\",\"wallet\":\"" + account.wallet + "\"}";
    }

    static boolean matches(String bidValue, String declared) {
        return bidValue.equals("-") || !declared.contains("*") && bidValue.equals(declared);
    }

    // A pana's digit is the last digit of the sum of its digits
    static String digit(String pana) {
        if (!pana.matches("\\d{3}")) return "*";
        return String.valueOf(pana.chars().map(c -> c - '0').sum() % 10);
    }

    void move(Account account, long amount, String remark) {
        LocalDateTime now = LocalDateTime.now();
        moves.add(new String[]{account.mobile, String.valueOf(amount), String.valueOf(account.wallet), remark,
                now.format(DATE), now.format(TIME)});
    }

    static boolean within(String date, Map<String, String> p) {
        try {
            LocalDate day = LocalDate.parse(date, DATE);
            return !day.isBefore(LocalDate.parse(p.get("date1"), DATE)) && !day.isAfter(LocalDate.parse(p.get("date2"), DATE));
        } catch (RuntimeException e) {
            return false;
        }
    }

    static String today() {
        return LocalDate.now().format(DATE);
    }

    static long amount(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    static String accountJson(Account a) {
        return json("mobile", a.mobile, "name", a.name, "email", a.email, "wallet", a.wallet, "status", a.status);
    }

    static String success(String data) {
        return "{\"success\":\"1\",\"data\":" + data + "}";
    }

    static String refuse(String msg) {
        return "{\"success\":\"0\",\"data\":" + json("msg", msg) + "}";
    }

    static String message(String success, String msg) {
        return json("success", success, "msg", msg);
    }

    static String result(List<String> rows) {
        return "{\"success\":\"1\",\"result\":[" + String.join(",", rows) + "]}";
    }

    // A JSON object of string values from name, value pairs
    static String json(Object... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) out.append(',');
            out.append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        return out.append('}').toString();
    }

    static String quote(Object value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }
}
