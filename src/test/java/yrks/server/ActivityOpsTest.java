package yrks.server;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The rules of the activity, gift-pack and free-gift operations, as the app calls them (the demo user 1001). */
public class ActivityOpsTest {
    private static final String ME = "&userid=1001&authtoken=tok1001";
    private static final String ADDRESS = "&LinkMan=张三&LinkTel=13800000000&ProvinceId=37&CityId=3701&Address=泉城路1号";

    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPackBoughtIsOrderedAtItsPriceAsItsProducts() throws Exception {
        JSONObject line = post("Order", "GetShopCart", ME + "&isfrist=0&spreeid=21&spreenum=2").getJSONArray("ol").getJSONObject(0);
        assertEquals("鲜果礼包 2 99.00 0", line.getString("ProductName") + " " + line.getString("PCount") + " "
                + line.getString("SalePrice") + " " + line.getString("ActDetailID"));
        assertEquals("订单金额有误，请重新下单", order("&TotalAmount=122").getString("msg")); // its products' list prices
        assertEquals("0", order("&TotalAmount=198.0").getString("error"));
        JSONArray lines = last(user().getJSONArray("orders")).getJSONArray("lines");
        assertEquals("[1x4, 3x2, 4x2]", "[" + lines.getJSONObject(0).getInt("ProductID") + "x" + lines.getJSONObject(0).getInt("PCount")
                + ", " + lines.getJSONObject(1).getInt("ProductID") + "x" + lines.getJSONObject(1).getInt("PCount")
                + ", " + lines.getJSONObject(2).getInt("ProductID") + "x" + lines.getJSONObject(2).getInt("PCount") + "]");
        assertEquals(38, server.shop.find("products", "productID", "4").getInt("PCount"));
        assertEquals("198.00", last(user().getJSONArray("orders")).getString("TotalAmount"));
        assertEquals(0, user().getJSONArray("basket").length());
    }

    @Test
    public void aPackNotOnSaleOrShortOfStockLeavesTheBasketEmpty() throws Exception {
        assertEquals(0, post("Order", "AddShopCart", ME + "&strList=2,1,0,2").getInt("error"));
        assertEquals(0, post("Order", "GetShopCart", ME + "&isfrist=0&spreeid=21&spreenum=0").getJSONArray("ol").length());
        assertEquals(0, user().getJSONArray("basket").length());
        assertEquals(0, post("Order", "GetShopCart", ME + "&isfrist=0&spreeid=21&spreenum=41").getJSONArray("ol").length()); // 脐橙: 40 in stock
        ActivityOps.findPack(server.shop, "22").put("type", "2");
        assertEquals(0, post("Order", "GetShopCart", ME + "&isfrist=0&spreeid=22&spreenum=1").getJSONArray("ol").length());
        assertEquals("购物车是空的", order("&TotalAmount=59").getString("msg"));
    }

    @Test
    public void aGiftIsClaimedOnceByTheUserOrTheDeviceNamed() throws Exception {
        assertEquals(3, post("Order", "CreateGiftOrder", ME + "&imei=860001&getmethod=1").getInt("error"));
        server.shop.data.getJSONObject("gift").getJSONArray("imeis").put("860001");
        assertEquals(0, post("Members", "getGIFT", ME + "&imei=860001").getInt("error"));
        assertEquals(1, post("Order", "CreateGiftOrder", ME + "&imei=860001&getmethod=2&LinkMan=张三&LinkTel=1&ProvinceId=11&CityId=3701&Address=x").getInt("error"));
        assertEquals(1, post("Order", "CreateGiftOrder", ME + "&imei=860001&getmethod=3").getInt("error"));
        assertEquals("领取成功", post("Order", "CreateGiftOrder", ME + "&imei=860001&getmethod=2" + ADDRESS).getString("msg"));
        JSONObject o = last(user().getJSONArray("orders"));
        assertEquals("5 1 0.00 泉城路1号 3701", o.getString("Type") + " " + o.getInt("Status") + " " + o.getString("TotalAmount")
                + " " + o.getString("Address") + " " + o.getInt("CityId"));
        assertEquals(99, server.shop.find("products", "productID", "1").getInt("PCount"));
        assertEquals(3, post("Members", "getGIFT", ME + "&imei=860001").getInt("error"));
        assertEquals(3, post("Order", "CreateGiftOrder", ME + "&imei=860001&getmethod=1").getInt("error"));
    }

    @Test
    public void anActivityAnswersByItsTypeAndGivesListPricesOnceStopped() throws Exception {
        assertEquals(1, post("Active", "returnActDetail", "&actid=1").getInt("error"));
        assertEquals(1, post("Active", "returnActPro", "&DetailID=2").getInt("error"));
        server.shop.find("activities", "DetailID", "1").put("isstart", "0");
        JSONObject p = post("Contents", null, "&type=8&id=1").getJSONArray("ProductList").getJSONObject(0);
        assertEquals("0 12.00", p.getString("ActDeatilID") + " " + p.getString("SalePrice"));
        assertEquals(0, post("Contents", null, "&type=8&id=2").getJSONArray("ProductList").length());
    }

    private JSONObject user() throws Exception {
        return server.shop.find("users", "userid", "1001");
    }

    private JSONObject order(String more) throws Exception {
        return post("Order", "CreateOrder", ME + ADDRESS + "&PayType=1&isbill=0" + more);
    }

    private static JSONObject last(JSONArray a) throws Exception {
        return a.getJSONObject(a.length() - 1);
    }

    private JSONObject post(String page, String mcode, String query) throws Exception {
        String q = (mcode == null ? "" : "mcode=" + mcode) + query;
        URL url = new URL(new URI(server.baseUrl() + "/InterFace/" + page + ".aspx?" + q.replaceFirst("^&", "")).toASCIIString());
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = c.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }
}
