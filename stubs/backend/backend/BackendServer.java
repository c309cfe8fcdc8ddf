// Stand-in for the app's backend server (/api/v1, /download, /uploads): plain HTTP on 127.0.0.1, state in memory seeded from seed.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    static final String LOWER = "abcdefghjkmnpqrstuvwxyz", UPPER = "ABCDEFGHJKMNPQRSTUVWXYZ", DIGITS = "23456789",
            DEFAULT_CHARS = LOWER + DIGITS, MIXED = LOWER + UPPER + DIGITS;
    static final DateTimeFormatter LOG_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public final JSONObject app, template;
    public final JSONArray accounts, devices;
    /** token → e-mail; e-mail → OTP of auth/forgot; e-mail → reset_token of auth/forgot/verify. */
    public final Map<String, String> tokens = new HashMap<>(), otps = new HashMap<>(), resetTokens = new HashMap<>();
    final Path dir;
    final int wantedPort;
    final SecureRandom random = new SecureRandom();
    final ZoneId zone = ZoneId.systemDefault();
    int seq = 1;
    HttpServer http;

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    public BackendServer(int port) throws Exception {
        this(port, System.getProperty("backend.seed", "stubs/backend/seed.json"));
    }

    public BackendServer(int port, String seedFile) throws Exception {
        wantedPort = port;
        Path seedPath = Paths.get(seedFile).toAbsolutePath();
        dir = seedPath.getParent();
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedPath), UTF_8));
        app = seed.getJSONObject("app");
        template = seed.getJSONObject("voucher_template");
        accounts = seed.getJSONArray("accounts");
        devices = seed.getJSONArray("devices");
        long t = now();
        String seller = accounts.getJSONObject(0).getString("email");
        for (JSONObject d : list(devices)) {
            for (String k : new String[]{"plans", "users", "sessions", "sales", "aps", "logs"}) if (!d.has(k)) d.put(k, new JSONArray());
            d.put("boot", t - d.optLong("uptime_sec")).put("last_seen", t - d.optLong("last_seen_sec_ago")).put("transactions", new JSONArray());
            d.getJSONObject("ap_monitor").put("report", t - d.getJSONObject("ap_monitor").optLong("report_sec_ago"));
            for (JSONObject s : list(d, "sales")) {
                long at = LocalDate.now(zone).minusDays(s.getInt("days_ago")).atTime(LocalTime.parse(s.getString("time"))).atZone(zone).toEpochSecond();
                sell(d, find(d, "plans", "id", s.get("plan_id")), s.getString("user"), Math.min(at, t), "direct", seller);
            }
            d.remove("sales");
            for (JSONObject u : list(d, "users")) {
                JSONObject tx = find(d, "transactions", "user", u.getString("name"));
                u.put("id", nextId()).put("password", u.optString("password", u.getString("name")))
                        .put("created", tx != null ? tx.getLong("created") : t - u.optLong("days_ago") * 86400);
            }
            for (JSONObject s : list(d, "sessions")) s.put("id", nextId()).put("started", t - s.optLong("uptime_sec"));
            for (JSONObject a : list(d, "aps")) a.put("since", t - a.optLong("state_sec"));
            for (JSONObject l : list(d, "logs")) l.put("id", nextId()).put("time", t - l.optLong("sec_ago"));
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = args.length > 1 ? new BackendServer(Integer.parseInt(args[0]), args[1])
                : new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("Backend stand-in: http://127.0.0.1:" + s.port() + "/api/v1/");
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+$", ""), type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            if (path.startsWith("/api/v1/")) {
                JSONObject r;
                try {
                    synchronized (this) { r = api(ex.getRequestMethod() + " " + path.substring(8), query(ex), body(ex), ex); }
                } catch (Fail f) {
                    status = f.status;
                    r = new JSONObject().put("success", false).put("message", f.getMessage());
                } catch (JSONException | DateTimeException | NumberFormatException e) {
                    status = 400;
                    r = new JSONObject().put("success", false).put("message", "Permintaan tidak valid: " + e.getMessage());
                }
                out = r.toString().getBytes(UTF_8);
            } else if (path.equals("/download")) {
                type = "text/html; charset=utf-8";
                out = ("<!DOCTYPE html><html lang=\"id\"><head><meta charset=\"utf-8\"><title>Unduh Aplikasi</title></head><body>"
                        + "<h1 id=\"download\">Unduh Aplikasi</h1><p>Versi " + app.optString("version_name") + " (" + app.optInt("version_code")
                        + ")</p><p>" + app.optString("release_notes") + "</p><a href=\"/download/" + apkName() + "\">Unduh APK</a></body></html>").getBytes(UTF_8);
            } else if (path.equals("/download/" + apkName())) {
                type = "application/vnd.android.package-archive";
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + apkName() + "\"");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry("version.properties"));
                    zip.write(("versionCode=" + app.optInt("version_code") + "\nversionName=" + app.optString("version_name") + "\n").getBytes(UTF_8));
                }
                out = bytes.toByteArray();
            } else if (path.startsWith("/uploads/") && path.equals(template.optString("logo"))) {
                Path f = dir.resolve(path.substring(path.lastIndexOf('/') + 1));
                String probed = Files.probeContentType(f);
                type = probed != null ? probed : "application/octet-stream";
                out = Files.readAllBytes(f);
            } else {
                status = 404;
                type = "text/plain; charset=utf-8";
                out = "Tidak ditemukan".getBytes(UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain; charset=utf-8";
            out = String.valueOf(e).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    JSONObject api(String route, Map<String, String> q, JSONObject b, HttpExchange ex) throws Exception {
        switch (route) {
            case "GET version":
                return ok(null, new JSONObject().put("versionName", app.getString("version_name")).put("versionCode", app.getInt("version_code")));
            case "GET version/check": {
                int have = Integer.parseInt(need(q.get("app_version_code"), "app_version_code")), offered = app.getInt("version_code");
                return ok(null, new JSONObject().put("version_code", offered).put("version_name", app.getString("version_name"))
                        .put("update_available", have < offered).put("mandatory", have < offered && have < app.optInt("min_version_code"))
                        .put("release_notes", app.optString("release_notes")).put("download_url", "http://127.0.0.1:" + port() + "/download"));
            }
            case "POST auth/login": {
                JSONObject acc = account(b.optString("identifier"));
                if (acc == null || !acc.getString("password").equals(b.optString("password")))
                    throw new Fail(200, "Email atau kata sandi salah");
                if (find(devices, "device_id", b.optString("device_id")) != null) acc.put("selected_device", b.getString("device_id"));
                String token = hex(24);
                tokens.put(token, acc.getString("email"));
                return ok("Login berhasil", me(acc).put("token", token).put("customer", customer(acc)));
            }
            case "POST auth/forgot": {
                JSONObject acc = knownAccount(b);
                String otp = String.format("%06d", random.nextInt(1_000_000));
                otps.put(acc.getString("email"), otp);
                System.out.println("[backend] OTP atur ulang kata sandi untuk " + acc.getString("email") + ": " + otp);
                return ok("Kode OTP telah dikirim ke email Anda", null);
            }
            case "POST auth/forgot/verify": {
                String email = knownAccount(b).getString("email");
                if (!need(b.optString("otp"), "otp").equals(otps.get(email))) throw new Fail(200, "Kode OTP salah atau sudah tidak berlaku");
                otps.remove(email);
                String reset = hex(24);
                resetTokens.put(email, reset);
                return ok("Kode OTP benar", new JSONObject().put("reset_token", reset));
            }
            case "POST auth/reset_password": {
                JSONObject acc = knownAccount(b);
                String email = acc.getString("email"), pw = need(b.optString("new_password"), "new_password");
                if (!need(b.optString("reset_token"), "reset_token").equals(resetTokens.get(email)))
                    throw new Fail(200, "Token atur ulang tidak valid, ulangi dari awal");
                if (pw.length() < 8) throw new Fail(200, "Kata sandi minimal 8 karakter");
                resetTokens.remove(email);
                acc.put("password", pw);
                return ok("Kata sandi berhasil diatur ulang", null);
            }
        }
        String h = ex.getRequestHeaders().getFirst("Authorization");
        String token = h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : "";
        JSONObject acc = tokens.containsKey(token) ? account(tokens.get(token)) : null;
        if (acc == null) throw new Fail(401, "Sesi tidak valid, silakan login kembali");
        long t = now();
        switch (route) {
            case "GET auth/me":
                return ok(null, me(acc));
            case "POST auth/logout":
                tokens.remove(token);
                return ok("Berhasil keluar", null);
            case "POST profile/update": {
                boolean pw = b.has("password") || b.has("current_password");
                if (!pw && !b.has("fullname")) throw new Fail(400, "Tidak ada data yang diubah");
                if (pw) {
                    String p = need(b.optString("password"), "password");
                    if (!acc.getString("password").equals(b.optString("current_password"))) throw new Fail(200, "Kata sandi saat ini salah");
                    if (p.length() < 8) throw new Fail(200, "Kata sandi minimal 8 karakter");
                    if (b.has("password_confirm") && !p.equals(b.optString("password_confirm")))
                        throw new Fail(200, "Konfirmasi kata sandi tidak cocok");
                    acc.put("password", p);
                }
                if (b.has("fullname")) acc.put("fullname", need(b.optString("fullname"), "fullname"));
                return ok(pw ? "Kata sandi berhasil diubah" : "Profil berhasil diperbarui", customer(acc));
            }
            case "GET devices": {
                JSONArray a = new JSONArray();
                for (JSONObject d : list(devices))
                    a.put(brief(d).put("is_selected", d.getString("device_id").equals(acc.optString("selected_device"))));
                return ok(null, a);
            }
            case "POST devices/select": {
                JSONObject d = find(devices, "device_id", need(b.optString("device_id"), "device_id"));
                if (d == null) throw new Fail(200, "Router tidak ditemukan");
                acc.put("selected_device", d.getString("device_id"));
                return ok("Router " + d.getString("identity") + " dipilih", brief(d));
            }
            case "GET devices/detail": {
                JSONObject d = q.containsKey("device_id") ? find(devices, "device_id", q.get("device_id")) : device(acc);
                if (d == null) throw new Fail(200, "Router tidak ditemukan");
                JSONObject s = d.getJSONObject("spec"), r = copy(s);
                boolean on = d.optBoolean("online");
                r.put("device_id", d.getString("device_id")).put("identity", d.getString("identity")).put("connectivity", on ? "online" : "offline")
                        .put("router_online", on).put("router_error", on ? "" : "Router tidak terhubung ke server")
                        .put("uptime", on ? dur(t - d.getLong("boot")) : "")
                        .put("last_connectivity", Instant.ofEpochSecond(on ? t : d.getLong("last_seen")).toString())
                        .put("latency", on ? s.optInt("latency_ms") + " ms" : "").put("cpu", s.optInt("cpu_load") + "%")
                        .put("memory_pct", pct(s.optLong("memory_used_bytes"), s.optLong("memory_total_bytes")))
                        .put("storage_pct", pct(s.optLong("storage_used_bytes"), s.optLong("storage_total_bytes")))
                        .put("device_spec", new JSONObject().put("board_name", s.optString("board")).put("version", s.optString("version")))
                        .put("voucher_sales_enabled", salesOn(d)).put("voucher_template", copy(template));
                if (!on) r.remove("latency_ms");
                return ok(null, r);
            }
            case "GET quick_stats": {
                JSONObject d = device(acc);
                long[] today = range(Map.of("period", "today"));
                int sold = 0;
                for (JSONObject x : list(d, "transactions")) if (paidIn(x, today)) sold++;
                return ok(null, new JSONObject().put("active_hotspot", d.optBoolean("online") ? d.getJSONArray("sessions").length() : 0)
                        .put("transaction_today", sold));
            }
            case "GET transactions": {
                JSONObject d = device(acc);
                long[] r = range(q);
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject x : list(d, "transactions")) if (paidIn(x, r)) rows.add(x);
                String order = q.getOrDefault("order", "desc");
                if (!order.equals("asc") && !order.equals("desc")) throw new Fail(400, "order harus asc atau desc");
                Comparator<JSONObject> c = Comparator.comparingLong((JSONObject x) -> x.optLong("created")).thenComparingInt(x -> x.optInt("id"));
                rows.sort(order.equals("asc") ? c : c.reversed());
                long amount = 0, quantity = 0;
                for (JSONObject x : rows) { amount += x.optLong("total"); quantity += x.optLong("quantity"); }
                int offset = Math.max(0, Integer.parseInt(q.getOrDefault("offset", "0"))), limit = Integer.parseInt(q.getOrDefault("limit", "0"));
                int end = limit > 0 ? Math.min(rows.size(), offset + limit) : rows.size();
                JSONArray page = new JSONArray();
                for (int i = offset; i < end; i++) page.put(txRow(rows.get(i)));
                return ok(null, page)
                        .put("summary", new JSONObject().put("total_transactions", rows.size()).put("total_amount", amount)
                                .put("avg_amount", rows.isEmpty() ? 0 : Math.round(amount * 100.0 / rows.size()) / 100.0).put("total_quantity", quantity))
                        .put("meta", new JSONObject().put("total", rows.size()).put("limit", limit > 0 ? limit : rows.size()).put("offset", offset));
            }
            case "GET transactions/periods": {
                Map<String, long[]> months = new TreeMap<>(Collections.reverseOrder()), years = new TreeMap<>(Collections.reverseOrder());
                long first = Long.MAX_VALUE;
                for (JSONObject x : list(device(acc), "transactions")) {
                    if (!paidIn(x, null)) continue;
                    String month = YearMonth.from(date(x.getLong("created"))).toString();
                    for (String[] k : new String[][]{{month, "m"}, {month.substring(0, 4), "y"}}) {
                        long[] v = (k[1].equals("m") ? months : years).computeIfAbsent(k[0], z -> new long[2]);
                        v[0]++;
                        v[1] += x.optLong("total");
                    }
                    first = Math.min(first, x.getLong("created"));
                }
                return ok(null, new JSONObject().put("server_date", LocalDate.now(zone).toString()).put("months", groups(months))
                        .put("years", groups(years)).put("first_at", first == Long.MAX_VALUE ? JSONObject.NULL : iso(first)));
            }
            case "GET store": {
                JSONObject d = device(acc);
                JSONArray plans = new JSONArray();
                for (JSONObject p : list(d, "plans"))
                    plans.put(new JSONObject().put("id", p.getInt("id")).put("name", p.getString("name")).put("price", p.getInt("price"))
                            .put("is_promo", p.optInt("is_promo")).put("validity", p.optString("validity"))
                            .put("plan", new JSONObject().put("timebase", p.optString("timebase", "time")).put("uptime_limit", p.optString("uptime_limit"))
                                    .put("download_rate", p.optString("download_rate")).put("upload_rate", p.optString("upload_rate"))
                                    .put("rate_limit", p.optString("upload_rate") + "/" + p.optString("download_rate"))
                                    .put("transfer_limit", p.optString("transfer_limit")).put("shared_users", p.optInt("shared_users"))
                                    .put("show_speed", p.optBoolean("show_speed"))));
                return ok(null, plans).put("voucher_sales_enabled", salesOn(d))
                        .put("device", new JSONObject().put("device_id", d.getString("device_id")).put("identity", d.getString("identity"))
                                .put("voucher_sales_enabled", salesOn(d)));
            }
            case "GET voucher_template":
                return ok(null, copy(template));
            case "POST vouchers/generate": {
                JSONObject d = device(acc);
                online(d);
                if (!salesOn(d)) throw new Fail(200, "Penjualan voucher di router " + d.getString("identity") + " sedang dinonaktifkan");
                JSONObject p = find(d, "plans", "id", b.optInt("store_id"));
                if (p == null) throw new Fail(200, "Paket tidak ditemukan");
                int n = b.optInt("quantity", 1);
                String mode = b.optString("sale_mode", "direct");
                if (n < 1 || n > 50) throw new Fail(400, "Jumlah voucher harus 1 sampai 50");
                if (!mode.equals("direct") && !mode.equals("stock")) throw new Fail(400, "sale_mode harus direct atau stock");
                JSONArray vouchers = new JSONArray();
                for (int i = 0; i < n; i++) {
                    String code;
                    do code = code(d.getJSONObject("voucher_code")); while (find(d, "users", "name", code) != null);
                    d.getJSONArray("users").put(new JSONObject().put("id", nextId()).put("name", code).put("password", code)
                            .put("plan_id", p.getInt("id")).put("comment", "vc-" + mode).put("created", t));
                    JSONObject tx = sell(d, p, code, t, mode, acc.getString("email"));
                    vouchers.put(new JSONObject().put("user", code).put("password", code).put("total", p.getInt("price")).put("price", p.getInt("price"))
                            .put("valid_until", iso(t + secs(p.optString("validity")))).put("plan_name", p.getString("name"))
                            .put("transaction_code", tx.getString("transaction_code")));
                }
                JSONObject data = n == 1 ? copy(vouchers.getJSONObject(0)) : new JSONObject();
                return ok(n + " voucher " + p.getString("name") + " dibuat", data.put("vouchers", vouchers).put("quantity", n).put("sale_mode", mode));
            }
            case "POST vouchers/reprint": {
                // A paid sale of the selected router, found by transaction_code or, without one, by user.
                JSONObject d = device(acc), tx = null;
                String code = b.optString("transaction_code").trim(), name = b.optString("user").trim();
                for (JSONObject x : list(d, "transactions"))
                    if (paidIn(x, null) && (code.isEmpty() ? !name.isEmpty() && name.equals(x.optString("user")) : code.equals(x.optString("transaction_code")))) tx = x;
                if (tx == null) throw new Fail(200, "Voucher " + (code.isEmpty() ? name : code) + " tidak terjual di router " + d.getString("identity"));
                JSONObject u = find(d, "users", "name", tx.getString("user")), p = find(d, "plans", "id", tx.get("plan_id"));
                return ok("Voucher " + tx.getString("user") + " dicetak ulang", new JSONObject().put("user", tx.getString("user"))
                        .put("password", u != null ? u.optString("password") : tx.getString("user")).put("total", tx.getInt("total")).put("price", tx.getInt("price"))
                        .put("valid_until", iso(tx.getLong("created") + (p != null ? secs(p.optString("validity")) : 0)))
                        .put("plan_name", tx.getString("plan_name")).put("transaction_code", tx.getString("transaction_code")));
            }
            case "GET users_active_list": {
                JSONObject d = device(acc);
                online(d);
                JSONArray users = new JSONArray();
                for (JSONObject s : list(d, "sessions")) {
                    JSONObject u = find(d, "users", "name", s.getString("user"));
                    long up = t - s.getLong("started");
                    users.put(new JSONObject().put("id", s.getString("id")).put("user", s.getString("user")).put("address", s.optString("address"))
                            .put("mac_address", s.optString("mac_address")).put("hostname", s.optString("hostname"))
                            .put("profile", u != null ? profile(d, u) : "default").put("uptime", dur(up)).put("idle_time", dur(s.optLong("idle_sec")))
                            .put("session_time_left", u != null ? timeLeft(d, u, u.optLong("uptime_sec") + up) : "")
                            .put("bytes_in", s.optLong("bytes_in")).put("bytes_out", s.optLong("bytes_out")));
                }
                return ok(null, new JSONObject().put("users", users).put("total", users.length()));
            }
            case "POST users_active_list/kill": {
                admin(acc);
                JSONObject d = device(acc);
                online(d);
                boolean all = b.optBoolean("kill_all");
                JSONArray ids = b.optJSONArray("ids"), picks = b.optJSONArray("sessions");
                if (!all && (ids == null || ids.length() == 0) && (picks == null || picks.length() == 0))
                    throw new Fail(400, "Tidak ada sesi yang dipilih");
                int killed = 0;
                for (JSONObject s : list(d, "sessions")) if (all || picked(s, ids, picks)) { endSession(d, s); killed++; }
                return ok(killed + " sesi diputus", new JSONObject().put("killed", killed).put("remaining", d.getJSONArray("sessions").length()));
            }
            case "GET voucher_check": {
                JSONObject d = device(acc);
                String name = need(q.get("username"), "username");
                JSONObject u = find(d, "users", "name", name), r = new JSONObject().put("found", u != null).put("username", name)
                        .put("router_online", d.optBoolean("online"));
                if (u == null) return ok("Voucher tidak ditemukan", r);
                JSONObject p = plan(d, u), s = find(d, "sessions", "user", name);
                long up = u.optLong("uptime_sec") + (s != null ? t - s.getLong("started") : 0), limit = p != null ? secs(p.optString("uptime_limit")) : 0;
                long bytesIn = u.optLong("bytes_in") + (s != null ? s.optLong("bytes_in") : 0), bytesOut = u.optLong("bytes_out") + (s != null ? s.optLong("bytes_out") : 0);
                long quota = p != null ? size(p.optString("transfer_limit")) : 0;
                String status = limit > 0 && up >= limit ? "habis_waktu" : quota > 0 && bytesIn + bytesOut >= quota ? "habis_kuota" : "none";
                String label = status.equals("habis_waktu") ? "Waktu habis" : status.equals("habis_kuota") ? "Kuota habis" : up > 0 ? "Aktif" : "Belum dipakai";
                r.put("user", new JSONObject().put("id", u.getString("id")).put("disabled", u.optBoolean("disabled")).put("is_default", u.optBoolean("is_default"))
                                .put("profile", profile(d, u)).put("has_transaction", hasTx(d, name)))
                        .put("limit_status", new JSONObject().put("status", status).put("label", label).put("uptimeLimit", p != null ? p.optString("uptime_limit") : "")
                                .put("time", new JSONObject().put("habis", status.equals("habis_waktu")).put("used", dur(up)).put("left", timeLeft(d, u, up)))
                                .put("profile", new JSONObject().put("rate_limit", p != null ? p.optString("upload_rate") + "/" + p.optString("download_rate") : "")
                                        .put("session_timeout", p != null ? p.optString("uptime_limit") : "")))
                        .put("usage", new JSONObject().put("online", s != null).put("address", s != null ? s.optString("address") : "")
                                .put("hostname", s != null ? s.optString("hostname") : "").put("uptime", s != null ? dur(t - s.getLong("started")) : "")
                                .put("session_time_left", s != null ? timeLeft(d, u, up) : ""))
                        .put("cumulative", new JSONObject().put("uptime", dur(up)).put("bytes_in", bytesIn).put("bytes_out", bytesOut));
                if (p != null) {
                    long start = u.getLong("created"), span = Math.max(1, secs(p.optString("validity")));
                    r.put("masa_aktif", new JSONObject().put("habis", t >= start + span).put("masaStr", spoken(p.optString("validity")))
                            .put("expiryAt", iso(start + span)).put("pct", (int) Math.max(0, Math.min(100, (t - start) * 100 / span))));
                }
                return ok(null, r);
            }
            case "GET hotspot_users": {
                admin(acc);
                JSONObject d = device(acc);
                online(d);
                JSONArray users = new JSONArray();
                for (JSONObject u : list(d, "users")) {
                    String name = u.getString("name");
                    JSONObject s = find(d, "sessions", "user", name);
                    users.put(new JSONObject().put("id", u.getString("id")).put("name", name).put("profile", profile(d, u))
                            .put("disabled", u.optBoolean("disabled")).put("online", s != null).put("is_trial", u.optBoolean("is_trial"))
                            .put("is_default", u.optBoolean("is_default")).put("has_transaction", hasTx(d, name))
                            .put("uptime", dur(u.optLong("uptime_sec") + (s != null ? t - s.getLong("started") : 0)))
                            .put("address", s != null ? s.optString("address") : "").put("mac_address", s != null ? s.optString("mac_address") : "")
                            .put("comment", u.optString("comment"))
                            .put("bytes_in", u.optLong("bytes_in") + (s != null ? s.optLong("bytes_in") : 0))
                            .put("bytes_out", u.optLong("bytes_out") + (s != null ? s.optLong("bytes_out") : 0)));
                }
                return ok(null, new JSONObject().put("users", users).put("total", users.length()));
            }
            case "POST hotspot_users/toggle":
            case "POST hotspot_users/delete": {
                admin(acc);
                JSONObject d = device(acc);
                online(d);
                JSONObject u = b.optString("id").isEmpty() ? null : find(d, "users", "id", b.optString("id"));
                if (u == null) u = find(d, "users", "name", b.optString("name"));
                if (u == null) throw new Fail(200, "Pengguna hotspot tidak ditemukan");
                if (u.optBoolean("is_default")) throw new Fail(200, "Pengguna bawaan tidak dapat diubah");
                String name = u.getString("name");
                JSONObject r = new JSONObject().put("id", u.getString("id")).put("name", name);
                int kicked = 0;
                if (route.endsWith("toggle")) {
                    if (!b.has("disabled")) throw new Fail(400, "disabled wajib diisi");
                    boolean off = b.getBoolean("disabled");
                    u.put("disabled", off);
                    if (off && b.optBoolean("kick_active")) kicked = kick(d, name);
                    return ok("Voucher " + name + (off ? " dinonaktifkan" : " diaktifkan"), r.put("disabled", off).put("kicked", kicked));
                }
                if (b.optBoolean("kick_active")) kicked = kick(d, name);
                remove(d.getJSONArray("users"), u);
                int cancelled = 0;
                if (b.optBoolean("cancel_transaction"))
                    for (JSONObject x : list(d, "transactions"))
                        if (name.equals(x.optString("user")) && paidIn(x, null)) { x.put("status", "cancelled"); cancelled++; }
                return ok("Voucher " + name + " dihapus", r.put("kicked", kicked).put("cancelled_transactions", cancelled));
            }
            case "GET ap_monitor": {
                JSONObject d = device(acc), m = d.getJSONObject("ap_monitor");
                long report = m.getLong("report");
                int up = 0, down = 0, restarts = 0, offline = 0;
                JSONArray aps = new JSONArray();
                for (JSONObject a : list(d, "aps")) {
                    boolean isUp = "up".equals(a.optString("status"));
                    long since = a.getLong("since");
                    up += isUp ? 1 : 0;
                    down += isUp ? 0 : 1;
                    restarts += a.optInt("restarts_24h");
                    offline += a.optInt("offline_24h");
                    JSONObject row = new JSONObject().put("ip", a.getString("ip")).put("name", a.optString("name")).put("status", a.optString("status"))
                            .put("uptime_sec", isUp ? t - since : JSONObject.NULL).put("uptime_since_at", isUp ? iso(since) : "")
                            .put("state_age_sec", t - since).put("last_seen_at", iso(isUp ? report : since))
                            .put("last_seen_age_sec", t - (isUp ? report : since)).put("avg_rtt_ms", a.optDouble("avg_rtt_ms"));
                    for (String k : new String[]{"restarts_24h", "restarts_7d", "offline_24h", "offline_7d", "restart_count_total"}) row.put(k, a.optInt(k));
                    aps.put(row);
                }
                return ok(null, new JSONObject().put("enabled", m.optBoolean("enabled")).put("interval", m.optString("interval"))
                        .put("last_report_at", iso(report)).put("last_report_age_sec", t - report)
                        .put("summary", new JSONObject().put("total", aps.length()).put("up", up).put("down", down).put("restarts_24h", restarts).put("offline_24h", offline))
                        .put("aps", aps));
            }
            case "POST ap_monitor/reset": {
                admin(acc);
                String ip = b.optString("ip", "").trim();
                int n = 0;
                for (JSONObject a : list(device(acc), "aps"))
                    if (ip.isEmpty() || ip.equals(a.optString("ip"))) {
                        for (String k : new String[]{"restarts_24h", "restarts_7d", "offline_24h", "offline_7d", "restart_count_total"}) a.put(k, 0);
                        n++;
                    }
                if (n == 0) throw new Fail(200, ip.isEmpty() ? "Belum ada AP yang dipantau" : "AP " + ip + " tidak ditemukan");
                return ok(ip.isEmpty() ? "Penghitung semua AP direset" : "Penghitung AP " + ip + " direset", new JSONObject().put("reset", n));
            }
            case "GET interfaces": {
                JSONObject d = device(acc);
                boolean on = d.optBoolean("online");
                return ok(null, new JSONObject().put("router_online", on).put("interfaces", on ? new JSONArray(interfaces(d)) : new JSONArray()));
            }
            case "GET bandwidth_usage": {
                JSONObject d = device(acc);
                List<long[]> use = usage(d, t);
                long[] r = range(q);
                if (r == null) {
                    long first = t;
                    for (long[] u : use) first = Math.min(first, u[0]);
                    r = new long[]{date(first).toLocalDate().atStartOfDay(zone).toEpochSecond(), LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toEpochSecond()};
                }
                if (r[1] <= r[0]) throw new Fail(400, "Tanggal akhir tidak boleh sebelum tanggal awal");
                long days = (r[1] - r[0]) / 86400;
                String g = days <= 1 ? "hour" : days <= 92 ? "day" : "month";
                DateTimeFormatter label = DateTimeFormatter.ofPattern(g.equals("hour") ? "yyyy-MM-dd HH:mm" : g.equals("day") ? "yyyy-MM-dd" : "yyyy-MM");
                JSONArray series = new JSONArray();
                long dl = 0, ul = 0;
                int sessions = 0, peak = 0;
                // One bucket per hour, day or month of the range, up to now; a stretch of use counts in each bucket
                // by the part of it that falls there.
                for (LocalDateTime from = date(r[0]); from.atZone(zone).toEpochSecond() < Math.min(r[1], t + 1); ) {
                    LocalDateTime n = g.equals("hour") ? from.plusHours(1) : g.equals("day") ? from.plusDays(1) : from.withDayOfMonth(1).plusMonths(1);
                    long a = from.atZone(zone).toEpochSecond(), z = Math.min(n.atZone(zone).toEpochSecond(), r[1]);
                    double bdl = 0, bul = 0;
                    int started = 0, most = online(use, a);
                    for (long[] u : use) {
                        long overlap = Math.min(z, u[1]) - Math.max(a, u[0]);
                        if (overlap > 0) {
                            bdl += u[2] * (double) overlap / (u[1] - u[0]);
                            bul += u[3] * (double) overlap / (u[1] - u[0]);
                        }
                        if (u[0] >= a && u[0] < z) {
                            started++;
                            most = Math.max(most, online(use, u[0]));
                        }
                    }
                    series.put(new JSONObject().put("t", label.format(from)).put("dl", Math.round(bdl)).put("ul", Math.round(bul))
                            .put("total", Math.round(bdl) + Math.round(bul)).put("sessions", started).put("online_peak", most));
                    dl += Math.round(bdl);
                    ul += Math.round(bul);
                    sessions += started;
                    peak = Math.max(peak, most);
                    from = n;
                }
                return ok(null, new JSONObject().put("granularity", g).put("series", series).put("summary", new JSONObject().put("dl", dl)
                        .put("ul", ul).put("total", dl + ul).put("sessions", sessions).put("online_peak", peak)));
            }
            case "GET logs": {
                admin(acc);
                JSONObject d = device(acc);
                online(d);
                int limit = Math.max(1, Math.min(1000, Integer.parseInt(q.getOrDefault("limit", "200"))));
                List<JSONObject> all = list(d, "logs");
                all.sort(Comparator.comparingLong((JSONObject l) -> l.optLong("time")).reversed());
                JSONArray entries = new JSONArray();
                Set<String> topics = new LinkedHashSet<>();
                for (JSONObject l : all) {
                    for (String topic : l.optString("topics").split(",")) if (!topic.isEmpty()) topics.add(topic);
                    if (entries.length() < limit)
                        entries.put(new JSONObject().put("id", l.getString("id")).put("time", LOG_TIME.format(date(l.getLong("time"))))
                                .put("topics", l.optString("topics")).put("message", l.optString("message")));
                }
                return ok(null, new JSONObject().put("identity", d.getString("identity")).put("total", all.size()).put("entries", entries)
                        .put("topics", new JSONArray(topics)));
            }
            case "GET router_settings":
                admin(acc);
                return settings(device(acc), null);
            case "POST router_settings/voucher_code": {
                admin(acc);
                JSONObject d = device(acc), vc = d.getJSONObject("voucher_code");
                String mode = need(b.optString("char_mode"), "char_mode");
                if (!List.of("default", "lower", "upper", "mixed").contains(mode)) throw new Fail(400, "char_mode tidak dikenal: " + mode);
                if (!b.has("code_length")) throw new Fail(400, "code_length wajib diisi");
                int len = b.getInt("code_length");
                if (len < vc.optInt("min_length") || len > vc.optInt("max_length"))
                    throw new Fail(200, "Panjang kode harus " + vc.optInt("min_length") + " sampai " + vc.optInt("max_length") + " karakter");
                vc.put("char_mode", mode).put("code_length", len);
                return settings(d, "Format kode voucher disimpan");
            }
            case "POST router_settings/voucher_sales": {
                admin(acc);
                JSONObject d = device(acc);
                if (!b.has("enabled")) throw new Fail(400, "enabled wajib diisi");
                boolean on = b.getBoolean("enabled");
                d.getJSONObject("voucher_sales").put("enabled", on).put("reason", on ? "" : b.optString("reason"));
                return settings(d, on ? "Penjualan voucher diaktifkan" : "Penjualan voucher dinonaktifkan");
            }
        }
        throw new Fail(404, "Endpoint tidak ditemukan: " + route);
    }

    /**
     * The router's interfaces: ether1 (WAN), bridge-hotspot and one port per AP, with byte counters since boot. Each
     * call first advances the counters over the time since the previous one at rates drawn per hotspot session (0.3 to
     * 3.3 Mbit/s down, a tenth to a third of that up, 2% of it when idle over a minute), the WAN and the hotspot side
     * carrying all of it and each AP port that of the sessions dealt to it in turn (none while the AP is down).
     */
    List<JSONObject> interfaces(JSONObject d) throws JSONException {
        long ms = System.currentTimeMillis();
        List<JSONObject> aps = list(d, "aps"), up = new ArrayList<>(), sessions = list(d, "sessions");
        for (JSONObject a : aps) if ("up".equals(a.optString("status"))) up.add(a);
        if (!d.has("interfaces")) {
            JSONArray all = new JSONArray().put(iface("ether1", "WAN")).put(iface("bridge-hotspot", "Hotspot"));
            for (int i = 0; i < aps.size(); i++) all.put(iface("ether" + (i + 2), aps.get(i).optString("name")));
            d.put("interfaces", all).put("interfaces_at", d.getLong("boot") * 1000);
        }
        double[][] bps = new double[2 + aps.size()][2];
        for (int i = 0; i < sessions.size(); i++) {
            double down = (0.3 + 3 * random.nextDouble()) * 1e6 * (sessions.get(i).optLong("idle_sec") > 60 ? 0.02 : 1);
            double upload = down * (0.1 + 0.23 * random.nextDouble());
            int[] ports = {0, 1, up.isEmpty() ? -1 : 2 + aps.indexOf(up.get(i % up.size()))};
            for (int p : ports) {
                if (p < 0) continue;
                // rx/tx as the router sees them: the download comes in on the WAN and goes out to the hotspot side.
                bps[p][0] += p == 0 ? down : upload;
                bps[p][1] += p == 0 ? upload : down;
            }
        }
        double dt = Math.max(0, ms - d.getLong("interfaces_at")) / 1000.0;
        d.put("interfaces_at", ms);
        List<JSONObject> all = list(d, "interfaces");
        for (int i = 0; i < all.size(); i++)
            all.get(i).put("rx_bps", Math.round(bps[i][0])).put("tx_bps", Math.round(bps[i][1]))
                    .put("rx_byte", all.get(i).getLong("rx_byte") + Math.round(bps[i][0] * dt / 8))
                    .put("tx_byte", all.get(i).getLong("tx_byte") + Math.round(bps[i][1] * dt / 8));
        return all;
    }

    static JSONObject iface(String name, String comment) throws JSONException {
        return new JSONObject().put("name", name).put("comment", comment).put("rx_byte", 0L).put("tx_byte", 0L);
    }

    /**
     * Hotspot use as {start, end, download bytes, upload bytes}: each user's earlier use as one stretch from its sale
     * (or creation) on, and each open session up to now.
     */
    static List<long[]> usage(JSONObject d, long t) {
        List<long[]> r = new ArrayList<>();
        for (JSONObject u : list(d, "users")) {
            long a = u.optLong("created"), up = u.optLong("uptime_sec");
            if (up > 0) r.add(new long[]{a, Math.max(a + 1, Math.min(t, a + up)), u.optLong("bytes_out"), u.optLong("bytes_in")});
        }
        for (JSONObject s : list(d, "sessions")) r.add(new long[]{s.optLong("started"), Math.max(s.optLong("started") + 1, t), s.optLong("bytes_out"), s.optLong("bytes_in")});
        return r;
    }

    /** How many stretches of use are open at second at. */
    static int online(List<long[]> use, long at) {
        int n = 0;
        for (long[] u : use) if (u[0] <= at && at < u[1]) n++;
        return n;
    }

    JSONObject settings(JSONObject d, String message) throws JSONException {
        JSONObject vc = copy(d.getJSONObject("voucher_code")), data = new JSONObject().put("device_id", d.getString("device_id"))
                .put("identity", d.getString("identity")).put("voucher_sales", copy(d.getJSONObject("voucher_sales")))
                .put("voucher_code", vc.put("sample", code(vc)));
        return copy(data).put("success", true).put("message", message != null ? message : "OK").put("data", data);
    }

    JSONObject sell(JSONObject d, JSONObject plan, String user, long at, String mode, String seller) throws JSONException {
        int id = seq++;
        JSONObject tx = new JSONObject().put("id", id).put("status", "paid").put("created", at).put("total", plan.getInt("price"))
                .put("price", plan.getInt("price")).put("quantity", 1).put("user", user)
                .put("transaction_code", String.format("TRX-%s-%04d", DateTimeFormatter.BASIC_ISO_DATE.format(date(at)), id))
                .put("plan_id", plan.getInt("id")).put("plan_name", plan.getString("name")).put("sale_mode", mode).put("seller", seller);
        d.getJSONArray("transactions").put(tx);
        return tx;
    }

    JSONObject txRow(JSONObject x) throws JSONException {
        JSONObject r = copy(x).put("created_at", iso(x.getLong("created")));
        r.remove("created");
        return r;
    }

    /** [start, end) of the transactions filter in epoch seconds, or null for all. */
    long[] range(Map<String, String> q) {
        LocalDate today = LocalDate.now(zone), a = null, z = null;
        String p = q.get("period");
        if (q.containsKey("month")) {
            YearMonth m = YearMonth.parse(q.get("month"));
            a = m.atDay(1);
            z = m.atEndOfMonth();
        } else if (q.containsKey("year")) {
            a = LocalDate.of(Integer.parseInt(q.get("year")), 1, 1);
            z = a.plusYears(1).minusDays(1);
        } else if (q.containsKey("from") || q.containsKey("to")) {
            a = LocalDate.parse(need(q.get("from"), "from"));
            z = LocalDate.parse(need(q.get("to"), "to"));
        } else if (p != null) {
            switch (p) {
                case "today": a = z = today; break;
                case "yesterday": a = z = today.minusDays(1); break;
                case "7d": a = today.minusDays(6); z = today; break;
                case "30d": a = today.minusDays(29); z = today; break;
                case "this_month": a = today.withDayOfMonth(1); z = a.plusMonths(1).minusDays(1); break;
                case "last_month": a = today.withDayOfMonth(1).minusMonths(1); z = a.plusMonths(1).minusDays(1); break;
                case "this_year": a = today.withDayOfYear(1); z = a.plusYears(1).minusDays(1); break;
                case "last_year": a = today.withDayOfYear(1).minusYears(1); z = a.plusYears(1).minusDays(1); break;
                case "all": break;
                default: throw new Fail(400, "Periode tidak dikenal: " + p);
            }
        }
        return a == null ? null : new long[]{a.atStartOfDay(zone).toEpochSecond(), z.plusDays(1).atStartOfDay(zone).toEpochSecond()};
    }

    static boolean paidIn(JSONObject x, long[] r) {
        long c = x.optLong("created");
        return "paid".equals(x.optString("status")) && (r == null || c >= r[0] && c < r[1]);
    }

    static JSONArray groups(Map<String, long[]> m) throws JSONException {
        JSONArray a = new JSONArray();
        for (Map.Entry<String, long[]> e : m.entrySet())
            a.put(new JSONObject().put("value", e.getKey()).put("transactions", e.getValue()[0]).put("amount", e.getValue()[1]));
        return a;
    }

    JSONObject account(String email) {
        for (JSONObject a : list(accounts)) if (a.optString("email").equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    JSONObject knownAccount(JSONObject b) {
        JSONObject a = account(need(b.optString("identifier"), "identifier"));
        if (a == null) throw new Fail(200, "Akun tidak ditemukan");
        return a;
    }

    static JSONObject customer(JSONObject acc) throws JSONException {
        JSONObject c = new JSONObject();
        for (String k : new String[]{"fullname", "email", "phone", "role", "organization_name"}) c.put(k, acc.optString(k));
        return c;
    }

    JSONObject me(JSONObject acc) throws JSONException {
        JSONObject d = find(devices, "device_id", acc.optString("selected_device"));
        return customer(acc).put("selected_device_id", d != null ? d.getString("device_id") : JSONObject.NULL)
                .put("selected_device", d != null ? new JSONObject().put("device_id", d.getString("device_id")).put("identity", d.getString("identity")) : JSONObject.NULL);
    }

    static JSONObject brief(JSONObject d) throws JSONException {
        return new JSONObject().put("device_id", d.getString("device_id")).put("identity", d.getString("identity"))
                .put("connectivity", d.optBoolean("online") ? "online" : "offline");
    }

    JSONObject device(JSONObject acc) {
        JSONObject d = find(devices, "device_id", acc.optString("selected_device"));
        if (d == null) throw new Fail(200, "Belum ada router yang dipilih");
        return d;
    }

    static void online(JSONObject d) {
        if (!d.optBoolean("online")) throw new Fail(200, "Router " + d.optString("identity") + " sedang offline");
    }

    static void admin(JSONObject acc) {
        if (!List.of("owner", "partner", "administrator").contains(acc.optString("role").toLowerCase()))
            throw new Fail(403, "Fitur ini hanya untuk pemilik");
    }

    static boolean salesOn(JSONObject d) {
        return d.optJSONObject("voucher_sales").optBoolean("enabled", true);
    }

    static JSONObject plan(JSONObject d, JSONObject u) {
        return u.has("plan_id") ? find(d, "plans", "id", u.opt("plan_id")) : null;
    }

    static String profile(JSONObject d, JSONObject u) {
        JSONObject p = plan(d, u);
        return p != null ? p.optString("name") : u.optString("profile", "default");
    }

    static String timeLeft(JSONObject d, JSONObject u, long used) {
        JSONObject p = plan(d, u);
        long limit = p != null ? secs(p.optString("uptime_limit")) : 0;
        return limit > 0 ? dur(Math.max(0, limit - used)) : "";
    }

    static boolean hasTx(JSONObject d, String name) {
        for (JSONObject x : list(d, "transactions")) if (name.equals(x.optString("user")) && paidIn(x, null)) return true;
        return false;
    }

    static boolean picked(JSONObject s, JSONArray ids, JSONArray picks) {
        for (int i = 0; ids != null && i < ids.length(); i++) if (s.optString("id").equals(ids.optString(i))) return true;
        for (int i = 0; picks != null && i < picks.length(); i++) {
            JSONObject p = picks.optJSONObject(i);
            if (p == null) continue;
            if (p.has("id")) { if (s.optString("id").equals(p.optString("id"))) return true; continue; }
            boolean any = false, all = true;
            for (String k : new String[]{"user", "mac_address", "address"}) {
                String v = p.optString(k, "");
                if (v.isEmpty()) continue;
                any = true;
                all &= v.equalsIgnoreCase(s.optString(k));
            }
            if (any && all) return true;
        }
        return false;
    }

    int kick(JSONObject d, String name) throws JSONException {
        int n = 0;
        for (JSONObject s : list(d, "sessions")) if (name.equals(s.optString("user"))) { endSession(d, s); n++; }
        return n;
    }

    /** Ends a session; its time and bytes go to the hotspot user's totals. */
    void endSession(JSONObject d, JSONObject s) throws JSONException {
        JSONObject u = find(d, "users", "name", s.optString("user"));
        if (u != null)
            u.put("uptime_sec", u.optLong("uptime_sec") + now() - s.getLong("started"))
                    .put("bytes_in", u.optLong("bytes_in") + s.optLong("bytes_in")).put("bytes_out", u.optLong("bytes_out") + s.optLong("bytes_out"));
        remove(d.getJSONArray("sessions"), s);
    }

    /** A voucher code drawn by the router's voucher_code settings (the character sets of the router settings screen). */
    String code(JSONObject vc) {
        int len = Math.max(1, vc.optInt("code_length", 6));
        switch (vc.optString("char_mode", "default")) {
            case "lower": return draw(LOWER, len);
            case "upper": return draw(UPPER, len);
            case "mixed": {
                char[] c = draw(MIXED, len).toCharArray();
                if (len >= 3) {
                    List<Integer> pos = new ArrayList<>();
                    for (int i = 0; i < len; i++) pos.add(i);
                    Collections.shuffle(pos, random);
                    c[pos.get(0)] = draw(LOWER, 1).charAt(0);
                    c[pos.get(1)] = draw(UPPER, 1).charAt(0);
                    c[pos.get(2)] = draw(DIGITS, 1).charAt(0);
                }
                return new String(c);
            }
            default: {
                char[] rest = draw(DEFAULT_CHARS, len - 1).toCharArray();
                if (rest.length > 0 && new String(rest).chars().noneMatch(Character::isLetter))
                    rest[random.nextInt(rest.length)] = draw(LOWER, 1).charAt(0);
                return draw("0123456789", 1) + new String(rest);
            }
        }
    }

    String draw(String chars, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", random.nextInt(256)));
        return b.toString();
    }

    String nextId() { return "*" + Integer.toHexString(seq++).toUpperCase(); }

    String apkName() { return "app-" + app.optString("version_name") + ".apk"; }

    static long now() { return Instant.now().getEpochSecond(); }

    LocalDateTime date(long epoch) { return java.time.LocalDateTime.ofInstant(Instant.ofEpochSecond(epoch), zone); }

    String iso(long epoch) { return OffsetDateTime.ofInstant(Instant.ofEpochSecond(epoch), zone).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME); }

    /** Seconds as a RouterOS duration such as 1d2h3m4s. */
    static String dur(long s) {
        if (s <= 0) return "0s";
        StringBuilder b = new StringBuilder();
        long[] unit = {86400, 3600, 60, 1};
        for (int i = 0; i < 4; i++) {
            long v = s / unit[i];
            s %= unit[i];
            if (v > 0) b.append(v).append("dhms".charAt(i));
        }
        return b.toString();
    }

    static final Pattern SPAN = Pattern.compile("(\\d+)([wdhmsM])");
    static final Map<Character, Long> SPAN_SEC = Map.of('w', 604800L, 'd', 86400L, 'h', 3600L, 'm', 60L, 's', 1L, 'M', 2592000L);
    static final Map<Character, String> SPAN_WORD = Map.of('w', "minggu", 'd', "hari", 'h', "jam", 'm', "menit", 's', "detik", 'M', "bulan");

    /** Length of a span such as 30d, 3M, 1h30m in seconds (M = 30 days). */
    static long secs(String v) {
        long s = 0;
        for (Matcher m = SPAN.matcher(v); m.find(); ) s += Long.parseLong(m.group(1)) * SPAN_SEC.get(m.group(2).charAt(0));
        return s;
    }

    static String spoken(String v) {
        StringBuilder b = new StringBuilder();
        for (Matcher m = SPAN.matcher(v); m.find(); ) b.append(b.length() > 0 ? " " : "").append(m.group(1)).append(' ').append(SPAN_WORD.get(m.group(2).charAt(0)));
        return b.toString();
    }

    /** Bytes of a size such as 2G or 500M. */
    static long size(String v) {
        Matcher m = Pattern.compile("(\\d+)\\s*([KMG]?)").matcher(v);
        return m.find() ? Long.parseLong(m.group(1)) << (10 * " KMG".indexOf(m.group(2).isEmpty() ? " " : m.group(2))) : 0;
    }

    static int pct(long part, long whole) { return whole > 0 ? (int) Math.round(part * 100.0 / whole) : 0; }

    static JSONObject ok(String message, Object data) throws JSONException {
        return new JSONObject().put("success", true).put("message", message != null ? message : "OK").put("data", data != null ? data : new JSONObject());
    }

    static String need(String v, String name) {
        if (v == null || v.trim().isEmpty()) throw new Fail(400, name + " wajib diisi");
        return v.trim();
    }

    static JSONObject copy(JSONObject o) throws JSONException { return new JSONObject(o.toString()); }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> r = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) r.add(a.optJSONObject(i));
        return r;
    }

    static List<JSONObject> list(JSONObject o, String key) { return list(o.optJSONArray(key)); }

    static JSONObject find(JSONArray a, String field, Object value) {
        for (JSONObject e : list(a)) if (String.valueOf(value).equals(e.optString(field))) return e;
        return null;
    }

    static JSONObject find(JSONObject o, String key, String field, Object value) { return find(o.optJSONArray(key), field, value); }

    static void remove(JSONArray a, JSONObject e) {
        for (int i = a.length() - 1; i >= 0; i--) if (a.opt(i) == e) a.remove(i);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (!pair.isEmpty()) q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        return q;
    }

    static JSONObject body(HttpExchange ex) throws IOException, JSONException {
        String s = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
        return s.isEmpty() ? new JSONObject() : new JSONObject(s);
    }
}
