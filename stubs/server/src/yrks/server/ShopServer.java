/* A small working replacement of the app's shop server (the real one can't be had), derived from the client's
 * calls: <base>/InterFace/<Name>.aspx?mcode=<op> answered with JSON computed from an in-memory state seeded from
 * stubs/server/seed.json, generated PNGs for the pictures (uploads are served as they came) and the app's built
 * package as the update. JDK HttpServer + org.json only. */
package yrks.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ShopServer {

    /** One operation: the JSON answer (JSONObject or JSONArray) to a request, or the HTML of a "<name>.htm" page. */
    interface Op {
        Object answer(Req r) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    final Shop shop;
    /** The update package that the version's Path names: the app's package as the build makes it. */
    private static final File UPDATE = new File("target/resources.ap_");
    /** "<name>/<mcode>", both lower case → operation. */
    final Map<String, Op> ops = new HashMap<String, Op>();

    private ShopServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        shop = new Shop(new File("stubs/server/seed.json"), "http://127.0.0.1:" + http.getAddress().getPort());
        ops.put("baseinfo/getnewlatestver", this::getNewLatestVer);
        ops.put("adinfo/getappimg", this::getAppImg);
        ops.put("baseinfo/isappbyimei", this::isAppByImei);
        ops.put("baseinfo/appinstall", this::appInstall);
        ops.put("product/getshowlist", this::getShowList);
        ops.put("active/returnact", this::returnAct);
        ops.put("members/getgift", this::getGift);
        AccountOps.register(this);
        CatalogueOps.register(this);
        CartOps.register(this);
        OrderOps.register(this);
        ActivityOps.register(this);
        TraceOps.register(this);
        http.createContext("/", this::handle);
        http.setExecutor(workers);
    }

    public static ShopServer start(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        ShopServer server = new ShopServer(port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return shop.baseUrl;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    // ---- operations ----

    private Object getNewLatestVer(Req r) throws Exception {
        JSONObject v = shop.data.getJSONObject("version");
        return new JSONObject().put("versions", new JSONObject().put("HttpUrl", baseUrl()))
                .put("NewVersion", new JSONObject().put("Versions", v.getString("Versions"))
                        .put("News", v.getString("News")).put("IsUpGrade", v.getString("IsUpGrade"))
                        .put("Path", shop.pic(v.getString("Path"))));
    }

    private Object getAppImg(Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject ad : shop.list("ads")) {
            out.put(new JSONObject().put("MainPic", shop.pic(ad.getString("MainPic"))));
        }
        return out;
    }

    private Object isAppByImei(Req r) throws Exception {
        shop.imeis.add(r.p("IMEI"));
        return new JSONObject().put("error", 0);
    }

    private Object appInstall(Req r) throws Exception {
        shop.installs.add(new JSONObject().put("MTypes", r.p("MTypes")).put("ITypes", r.p("ITypes"))
                .put("IMEI", r.p("IMEI")).put("Phone", r.p("Phone")));
        return new JSONObject().put("error", 0);
    }

    private Object getShowList(Req r) throws Exception {
        JSONArray farmers = new JSONArray();
        JSONArray bases = new JSONArray();
        for (JSONObject c : shop.list("corps")) {
            JSONObject card = new JSONObject().put("CorID", c.getString("CorID")).put("CorName", c.getString("CorName"))
                    .put("MainPic", shop.pic(c.getString("MainPic"))).put("CorReMark", c.getString("CorReMark"))
                    .put("Avatar", shop.pic(c.getString("Avatar"))).put("Remark", c.getString("Remark"))
                    .put("httpUrl", "").put("IsShow", c.getString("IsShow"));
            if (c.getInt("CorType") == 3) {
                farmers.put(card);
            } else if (c.getInt("CorType") == 2) {
                bases.put(card);
            }
        }
        JSONArray products = new JSONArray();
        for (JSONObject p : shop.list("products")) {
            if (p.getInt("Featured") == 1) {
                JSONObject line = shop.actLine(p.getInt("productID"));
                products.put(new JSONObject().put("productID", p.getString("productID"))
                        .put("MainPic", shop.pic(p.getString("MainPic"))).put("productName", p.getString("productName"))
                        .put("Price", p.getString("Price"))
                        .put("SalePrice", line == null ? p.getString("Price") : line.getString("RushPrice"))
                        .put("ActDeatilID", line == null ? "0" : line.getString("ID"))
                        .put("Description", p.getString("Description")));
            }
        }
        return new JSONObject().put("FarmerList", farmers).put("BaseList", bases).put("ProductList", products);
    }

    private Object returnAct(Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject a : shop.list("activities")) {
            out.put(new JSONObject().put("ActDetailName", a.getString("ActDetailName")).put("DetailID", a.getInt("DetailID"))
                    .put("isstart", a.getString("isstart")).put("Pic", shop.pic(a.getString("Pic")))
                    .put("Types", a.getString("Types")));
        }
        return out;
    }

    private Object getGift(Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        JSONObject gift = shop.data.getJSONObject("gift");
        if (u != null && (Shop.contains(gift.getJSONArray("userids"), u.getString("userid"))
                || Shop.contains(gift.getJSONArray("imeis"), r.p("imei")))) {
            return new JSONObject().put("error", 0).put("msg", "您有一份礼品可领取");
        }
        return new JSONObject().put("error", 3).put("msg", "暂无可领取的礼品");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().toLowerCase(Locale.ROOT);
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/pic/") || path.startsWith("/upload/")) {
                byte[] uploaded = shop.uploads.get(path);
                send(ex, 200, "image/png", uploaded != null ? uploaded : png(path.substring(path.lastIndexOf('/') + 1)));
                return;
            }
            if (path.equals("/download/yrks.apk") && UPDATE.isFile()) {
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(UPDATE.toPath()));
                return;
            }
            Req r = new Req(ex.getRequestURI().getRawQuery(), body, ex.getRequestHeaders().getFirst("Content-Type"));
            Op op = null;
            if (path.equals("/interface/contents.aspx")) {
                op = ops.get("contents/type" + r.q("type"));
            } else if (path.startsWith("/interface/") && path.endsWith(".aspx") && r.q("mcode") != null) {
                op = ops.get(path.substring(11, path.length() - 5) + "/" + r.q("mcode").toLowerCase(Locale.ROOT));
            } else if (path.endsWith(".htm")) {
                op = ops.get(path.substring(1));
            }
            if (op == null) {
                send(ex, 404, "text/plain; charset=utf-8", "unknown operation".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String answer;
            try {
                synchronized (shop) {
                    answer = op.answer(r).toString();
                }
            } catch (Exception e) {
                answer = "{\"error\":1}";
            }
            send(ex, 200, (path.endsWith(".htm") ? "text/html" : "application/json") + "; charset=utf-8",
                    answer.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A 64x64 PNG of one colour derived from the picture's name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() & 0xFFFFFF) | 0x404040;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A request's parameters: names case-insensitive; the query first, then the form body. */
    static final class Req {
        final Map<String, String> query = new HashMap<String, String>();
        final Map<String, String> form = new HashMap<String, String>();
        final byte[] body;

        Req(String rawQuery, byte[] body, String contentType) {
            this.body = body;
            parse(rawQuery, query);
            if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parse(new String(body, StandardCharsets.ISO_8859_1), form);
            }
        }

        /** The query's value of a parameter, or null. */
        String q(String name) {
            return query.get(name.toLowerCase(Locale.ROOT));
        }

        /** The query's value, else the body's, or null. */
        String p(String name) {
            String v = q(name);
            return v != null ? v : form.get(name.toLowerCase(Locale.ROOT));
        }

        private static void parse(String s, Map<String, String> into) {
            if (s == null) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase(Locale.ROOT);
                if (!name.isEmpty() && !into.containsKey(name)) {
                    into.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        /** Percent-decodes as UTF-8 ('+' = space); s holds the raw bytes as ISO-8859-1 chars, so raw UTF-8 bytes
         *  and a '%' starting no "%XX" stay as they are. */
        static String decode(String s) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '+') {
                    out.write(' ');
                } else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                    out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                    i += 2;
                } else {
                    out.write(c);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        private static int hex(char c) {
            return Character.digit(c, 16);
        }
    }
}
