/*
 * JUnit tests of the stub server as the app reaches it over HTTP, each with a fresh server that
 * ServerCalls starts before it and stops after it. Requests go through send, post and json, and
 * the tests check routing, which parameter wins, the answer's content type and the JSON fields and
 * types the app reads. Some answers are compared with the server's in-memory state: corIds reads
 * the seeded corps and cardIds the cards of an answer, both as sets, so order is ignored.
 */
package yrks.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class ShopServerTest extends ServerCalls {

    @Test
    public void routesByTheQueryMcodeCaseInsensitivelyNotByTheBody() throws Exception {
        // Path, page and mcode differ in case from the registered op, and the body names another
        // op, so an answer holding FarmerList shows that the query's mcode chose GetShowList.
        assertTrue(json(server, "/interface/PRODUCT.aspx?MCODE=getshowlist", "mcode=returnAct").has("FarmerList"));
        // With no mcode in the query, the body's mcode=returnAct does not route the request, so
        // the answer is a 404.
        assertEquals(404, send(server, "/InterFace/Active.aspx", "mcode=returnAct").getResponseCode());
        assertEquals(404, send(server, "/InterFace/Product.aspx?mcode=NoSuchOp", "").getResponseCode());
    }

    @Test
    public void takesTheQueryBeforeTheBodyAndDecodesUtf8() throws Exception {
        // The query's percent-encoded imei, with + for a space, must be recorded, not the body's
        // IMEI=other.
        post(server, "/InterFace/BaseInfo.aspx?mcode=IsAppByIMEI&imei=%E6%89%8B%E6%9C%BA+1", "IMEI=other");
        // With no imei in the query, the body's Imei is taken even though its case differs; the
        // list shows both calls' values in the order they were made.
        post(server, "/InterFace/BaseInfo.aspx?mcode=IsAppByIMEI", "Imei=平板 2");
        assertEquals("[手机 1, 平板 2]", server.shop.imeis.toString());
    }

    @Test
    public void versionNamesTheServersOwnAddress() throws Exception {
        HttpURLConnection c = send(server, "/InterFace/BaseInfo.aspx?mcode=GetNewLatestVer&type=1&version=1.0", "");
        JSONObject ver = new JSONObject(new String(read(c), StandardCharsets.UTF_8));
        assertEquals(server.baseUrl(), ver.getJSONObject("versions").getString("HttpUrl"));
        assertEquals("http://127.0.0.1:" + server.getPort(), server.baseUrl());
        assertEquals(server.baseUrl() + "/download/yrks.apk", ver.getJSONObject("NewVersion").getString("Path"));
        // The content type is checked after read, so the 200 answer has already arrived.
        assertEquals("application/json; charset=utf-8", c.getContentType());
    }

    @Test
    public void returnActGivesAtLeastTwoBannersOfTheRightTypes() throws Exception {
        JSONArray acts = new JSONArray(post(server, "/InterFace/Active.aspx?mcode=returnAct", ""));
        assertTrue(acts.length() >= 2);
        for (int i = 0; i < acts.length(); i++) {
            JSONObject a = acts.getJSONObject(i);
            assertTrue(a.get("ActDetailName") instanceof String);
            assertTrue(a.get("DetailID") instanceof Integer);
            // isstart must be a numeric string; parseInt throws otherwise, which fails the test.
            Integer.parseInt((String) a.get("isstart"));
            assertTrue(a.getString("Pic").startsWith(server.baseUrl() + "/"));
            assertTrue(a.get("Types") instanceof String);
        }
    }

    @Test
    public void showListSplitsCorpsByCorType() throws Exception {
        JSONObject show = json(server, "/InterFace/Product.aspx?mcode=GetShowList", "");
        // FarmerList must hold exactly the corps of CorType 3 and BaseList those of CorType 2,
        // compared by CorID.
        assertEquals(corIds(3), cardIds(show.getJSONArray("FarmerList")));
        assertEquals(corIds(2), cardIds(show.getJSONArray("BaseList")));
        JSONArray products = show.getJSONArray("ProductList");
        assertTrue(products.length() > 0);
        for (int i = 0; i < products.length(); i++) {
            // ActDeatilID is spelled as the answer names it, and it must be a numeric string.
            Integer.parseInt(products.getJSONObject(i).getString("ActDeatilID"));
            assertTrue(products.getJSONObject(i).getString("MainPic").startsWith("http://"));
        }
    }

    @Test
    public void giftForNoUserIsTheFailureShape() throws Exception {
        // userid, authtoken and imei are the text "null"; the whole body is compared as a string,
        // so key order and spacing count too.
        assertEquals("{\"error\":3,\"msg\":\"暂无可领取的礼品\"}",   // post asserts the 200
                post(server, "/InterFace/Members.aspx?authtoken=null&mcode=getGIFT&userid=null&imei=null", ""));
    }

    @Test
    public void picturesArePngs() throws Exception {
        // The first banner's Pic is an absolute URL on this server, as
        // returnActGivesAtLeastTwoBannersOfTheRightTypes requires.
        String pic = new JSONArray(post(server, "/InterFace/Active.aspx?mcode=returnAct", "")).getJSONObject(0).getString("Pic");
        HttpURLConnection c = (HttpURLConnection) new URL(pic).openConnection();
        byte[] bytes = read(c);
        assertEquals("image/png", c.getContentType());
        // ISO-8859-1 maps each byte to one char, so the first four bytes, 0x89 included, compare
        // against the PNG signature.
        assertEquals("\u0089PNG", new String(bytes, 0, 4, StandardCharsets.ISO_8859_1));
    }

    private Set<String> corIds(int corType) throws Exception {
        Set<String> ids = new HashSet<String>();
        for (JSONObject c : server.shop.list("corps")) {
            if (c.getInt("CorType") == corType) {
                ids.add(c.getString("CorID"));
            }
        }
        return ids;
    }

    private static Set<String> cardIds(JSONArray cards) throws Exception {
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < cards.length(); i++) {
            ids.add(cards.getJSONObject(i).getString("CorID"));
        }
        return ids;
    }
}
