package yrks.server;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** For the tests: requests to the stub server as the app sends them; and, for the tests of the server's rules that
 *  extend it, the server started before each test and stopped after it, and the demo user 1001's state. */
public class ServerCalls {
    /** The demo user's parameters, as the app adds them to a request. */
    protected static final String ME = "&userid=1001&authtoken=tok1001";
    protected static final String ADDRESS = "&LinkMan=张三&LinkTel=13800000000&ProvinceId=37&CityId=3701&Address=泉城路1号";

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Posts the form (may be empty) to the path and query under the server's base URL as the app's xUtils stand-in
     *  does: the query's values raw, with what may not stand in a URL (non-ASCII, space) percent-encoded as UTF-8. */
    public static HttpURLConnection send(ShopServer server, String pathAndQuery, String form) throws Exception {
        StringBuilder url = new StringBuilder(server.baseUrl());
        for (byte b : pathAndQuery.getBytes(StandardCharsets.UTF_8)) {
            url.append(b >= 0x21 && b < 0x7f ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        return c;
    }

    /** The body of the answer, which must be a 200. */
    public static byte[] read(HttpURLConnection c) throws Exception {
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The server's answer to a request of the shop's API (see send). */
    public static String post(ShopServer server, String pathAndQuery, String form) throws Exception {
        return new String(read(send(server, pathAndQuery, form)), StandardCharsets.UTF_8);
    }

    public static JSONObject json(ShopServer server, String pathAndQuery, String form) throws Exception {
        return new JSONObject(post(server, pathAndQuery, form));
    }

    /** The answer to /InterFace/<page>.aspx?mcode=<mcode><query>. */
    protected String post(String page, String mcode, String query) throws Exception {
        return post(server, "/InterFace/" + page + ".aspx?mcode=" + mcode + query, "");
    }

    /** The same, asked by the demo user. */
    protected JSONObject call(String page, String mcode, String more) throws Exception {
        return new JSONObject(post(page, mcode, ME + more));
    }

    /** The demo user's basket ordered, to be sent to the address. */
    protected JSONObject createOrder(String more) throws Exception {
        return call("Order", "CreateOrder", ADDRESS + more);
    }

    protected JSONObject user() throws Exception {
        return ShopState.user(server, "1001");
    }

    protected JSONObject lastOrder() throws Exception {
        return ShopState.lastOrder(server, "1001");
    }
}
