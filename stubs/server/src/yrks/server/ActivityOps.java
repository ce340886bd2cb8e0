/* The replacement shop server's activities, gift packs, free gift and farms operations. An
 * activity of Types "1" sells products at rush prices (its "lines"), one of Types "2" offers gift packs
 * ("packs"); a pack bought is the user's checkout basket until CreateOrder orders its products at its price. */
package yrks.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class ActivityOps {
    private ActivityOps() {
    }

    static void register(ShopServer s) {
        Shop shop = s.shop;
        s.ops.put("active/returnactpro", r -> actProducts(shop, r));
        s.ops.put("active/returnactdetail", r -> packs(shop, r));
        s.ops.put("active/returnspreedetail", r -> pack(shop, r));
        s.ops.put("contents/type8", r -> actIntro(shop, r));
        s.ops.put("baseinfo/getbaseland", r -> baseLand(shop));
        s.ops.put("order/creategiftorder", r -> giftOrder(shop, r));
        ShopServer.Op cart = s.ops.get("order/getshopcart");
        s.ops.put("order/getshopcart", r -> r.p("spreeid") == null ? cart.answer(r) : packCart(shop, r));
    }

    private static List<JSONObject> listOf(JSONObject owner, String key) throws JSONException {
        return owner.has(key) ? Shop.list(owner, key) : new ArrayList<JSONObject>();
    }

    private static JSONObject activity(Shop shop, String id, String types) throws JSONException {
        JSONObject a = shop.find("activities", "DetailID", String.valueOf(id));
        return a != null && a.getString("Types").equals(types) ? a : null;
    }

    /** The gift pack with this DetailID, or null. */
    static JSONObject findPack(Shop shop, String id) throws JSONException {
        for (JSONObject a : shop.list("activities")) {
            for (JSONObject pack : listOf(a, "packs")) {
                if (pack.getString("DetailID").equals(id)) {
                    return pack;
                }
            }
        }
        return null;
    }

    private static JSONObject actProducts(Shop shop, ShopServer.Req r) throws JSONException {
        JSONObject a = activity(shop, r.p("DetailID"), "1");
        if (a == null) {
            return new JSONObject().put("error", 1);
        }
        JSONArray out = new JSONArray();
        for (JSONObject line : Shop.list(a, "lines")) {
            JSONObject p = shop.find("products", "productID", line.getString("ProductID"));
            out.put(new JSONObject().put("ID", line.getString("ID")).put("ProductID", p.getString("productID"))
                    .put("ProdcutName", p.getString("productName")).put("RushPrice", line.getString("RushPrice"))
                    .put("Pic", shop.pic(p.getString("MainPic"))).put("Price", p.getString("Price")));
        }
        return new JSONObject().put("text", a.getString("text")).put("listProduct", out);
    }

    /** Contents type 8: an activity's introduction and its products (at the rush price while it runs). */
    private static JSONObject actIntro(Shop shop, ShopServer.Req r) throws JSONException {
        JSONObject a = shop.find("activities", "DetailID", String.valueOf(r.p("id")));
        if (a == null) {
            return new JSONObject().put("error", 1);
        }
        boolean on = a.getString("isstart").equals("1");
        JSONArray out = new JSONArray();
        for (JSONObject line : listOf(a, "lines")) {
            JSONObject p = shop.find("products", "productID", line.getString("ProductID"));
            out.put(new JSONObject().put("ActDeatilID", on ? line.getString("ID") : "0")
                    .put("productID", p.getString("productID")).put("productName", p.getString("productName"))
                    .put("PCount", p.getString("PCount")).put("SalePrice", on ? line.getString("RushPrice") : p.getString("Price"))
                    .put("MainPic", shop.pic(p.getString("MainPic"))).put("Price", p.getString("Price")));
        }
        return new JSONObject().put("Des", a.has("text") ? a.getString("text") : a.getString("des")).put("ProductList", out);
    }

    private static JSONObject packs(Shop shop, ShopServer.Req r) throws JSONException {
        JSONObject a = activity(shop, r.p("actid"), "2");
        if (a == null) {
            return new JSONObject().put("error", 1);
        }
        JSONArray out = new JSONArray();
        for (JSONObject p : Shop.list(a, "packs")) {
            out.put(new JSONObject().put("DetailID", p.getInt("DetailID")).put("ActDetailName", p.getString("ActDetailName"))
                    .put("BeginDate", p.getString("BeginDate")).put("EndDate", p.getString("EndDate"))
                    .put("MainPic", shop.pic(p.getString("MainPic"))).put("Price", p.getString("Price"))
                    .put("ReMark", p.getString("ReMark")).put("type", p.getString("type")).put("typeName", p.getString("typeName")));
        }
        return new JSONObject().put("ActName", a.getString("ActDetailName")).put("Types", a.getString("Types"))
                .put("Pic", shop.pic(a.getString("Pic"))).put("OtherPic", a.getString("OtherPic")).put("des", a.getString("des"))
                .put("httpImgUrl", shop.baseUrl).put("ListAct", out);
    }

    /** returnSpreeDetail: pictures as paths under httpUrl, the contents' pictures absolute. */
    private static JSONObject pack(Shop shop, ShopServer.Req r) throws JSONException {
        JSONObject p = findPack(shop, String.valueOf(r.p("detailid")));
        if (p == null) {
            return new JSONObject().put("error", 1);
        }
        JSONArray out = new JSONArray();
        for (JSONObject item : Shop.list(p, "listPro")) {
            JSONObject g = shop.find("products", "productID", item.getString("ProductID"));
            out.put(new JSONObject().put("ProductID", g.getString("productID")).put("ProductName", g.getString("productName"))
                    .put("MainPic", shop.pic(g.getString("MainPic"))).put("UnitDes", g.getString("UnitDes"))
                    .put("Price", g.getString("Price")).put("ProductNum", item.getInt("ProductNum")));
        }
        return new JSONObject().put("ActDetailName", p.getString("ActDetailName")).put("CorID", p.getString("CorID"))
                .put("MainPic", p.getString("MainPic")).put("OtherPic", p.getString("OtherPic")).put("httpUrl", shop.baseUrl)
                .put("Des", p.getString("Des")).put("ReMark", p.getString("ReMark")).put("Price", p.getString("Price"))
                .put("listPro", out);
    }

    /** GetShopCart for a gift pack bought (spreeid, spreenum 1-9999): the basket becomes the pack, shown as one
     *  line at the pack's price; a pack not on sale, or short of a product's stock, leaves the basket empty. */
    private static JSONObject packCart(Shop shop, ShopServer.Req r) throws JSONException {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        if (u == null) {
            return new JSONObject().put("error", 1);
        }
        JSONObject pack = findPack(shop, r.p("spreeid"));
        String num = String.valueOf(r.p("spreenum"));
        JSONArray basket = new JSONArray();
        JSONArray ol = new JSONArray();
        if (pack != null && pack.getString("type").equals("1") && num.matches("[1-9][0-9]{0,3}")) {
            JSONArray lines = new JSONArray();
            packLines(shop, pack, Integer.parseInt(num), lines);
            boolean stocked = true;
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                stocked &= shop.find("products", "productID", line.getString("ProductID")).getInt("PCount") >= line.getInt("PCount");
            }
            if (stocked) {
                basket.put(new JSONObject().put("SpreeID", pack.getInt("DetailID")).put("PCount", Integer.parseInt(num))
                        .put("CorID", pack.getInt("CorID")));
                ol.put(new JSONObject().put("ProductName", pack.getString("ActDetailName")).put("PCount", num)
                        .put("Price", pack.getString("Price")).put("MainPic", shop.pic(pack.getString("MainPic")))
                        .put("ProductId", lines.getJSONObject(0).getString("ProductID")).put("ActDetailID", "0")
                        .put("SalePrice", pack.getString("Price")).put("UnitDes", pack.getString("ReMark")));
            }
        }
        u.put("basket", basket);
        return new JSONObject().put("flag", true).put("ol", ol);
    }

    /** Puts the order lines of num packs (each product at its list price) and gives their price in cents. */
    static long packLines(Shop shop, JSONObject pack, int num, JSONArray lines) throws JSONException {
        for (JSONObject item : Shop.list(pack, "listPro")) {
            JSONObject p = shop.find("products", "productID", item.getString("ProductID"));
            lines.put(new JSONObject().put("ProductID", p.getInt("productID")).put("PCount", item.getInt("ProductNum") * num)
                    .put("Price", p.getString("Price")).put("SalePrice", "").put("ActDetailID", 0).put("commented", 0));
        }
        return CartOps.cents(pack.getString("Price")) * num;
    }

    private static JSONArray baseLand(Shop shop) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : shop.list("corps")) {
            out.put(new JSONObject().put("CorID", c.getInt("CorID")).put("CorName", c.getString("CorName"))
                    .put("MainPic", shop.pic(c.getString("MainPic"))).put("OtherPic", shop.pic(c.getString("OtherPic")))
                    .put("Remark", c.getString("Remark")).put("httpUrl", "").put("CorType", c.getInt("CorType")));
        }
        return out;
    }

    /** CreateGiftOrder: the gift of a user (or device) getGIFT names as eligible becomes a free order (Type 5,
     *  to ship); getmethod 1 is picked up offline, 2 sent to the address given. Eligibility then ends.
     *  error 0; 1 no user, another getmethod or no address; 3 no gift. */
    private static JSONObject giftOrder(Shop shop, ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        JSONObject gift = shop.data.getJSONObject("gift");
        String imei = String.valueOf(r.p("imei"));
        if (u == null) {
            return new JSONObject().put("error", 1).put("msg", "请先登录");
        }
        if (!Shop.contains(gift.getJSONArray("userids"), u.getString("userid")) && !Shop.contains(gift.getJSONArray("imeis"), imei)) {
            return new JSONObject().put("error", 3).put("msg", "暂无可领取的礼品");
        }
        boolean online = "2".equals(r.p("getmethod"));
        JSONObject city = online ? shop.find("cities", "CityId", String.valueOf(r.p("CityId"))) : null;
        if (!online && !"1".equals(r.p("getmethod")) || online && (city == null || !city.getString("ProvinceId").equals(r.p("ProvinceId"))
                || r.p("LinkMan") == null || r.p("LinkTel") == null || r.p("Address") == null)) {
            return new JSONObject().put("error", 1).put("msg", "请选择收货地址");
        }
        JSONObject p = shop.find("products", "productID", gift.getString("ProductID"));
        p.put("PCount", p.getInt("PCount") - gift.getInt("PCount"));
        JSONArray lines = new JSONArray().put(new JSONObject().put("ProductID", p.getInt("productID"))
                .put("PCount", gift.getInt("PCount")).put("Price", p.getString("Price")).put("SalePrice", "")
                .put("ActDetailID", 0).put("commented", 0));
        u.getJSONArray("orders").put(new JSONObject().put("orderId", CartOps.nextOrderId(shop)).put("Status", 1)
                .put("Type", "5").put("OrderType", "1").put("PayType", 1).put("CTime", CartOps.now("yyyy-MM-dd HH:mm:ss"))
                .put("PayTime", "").put("LinkMan", online ? r.p("LinkMan") : u.getString("OperatorName"))
                .put("LinkTel", online ? r.p("LinkTel") : u.getString("Tel"))
                .put("ProvinceId", online ? city.getInt("ProvinceId") : 0).put("CityId", online ? city.getInt("CityId") : 0)
                .put("Address", online ? r.p("Address") : "线下领取").put("ReMark", "").put("IsBill", 0).put("BillType", 1)
                .put("BillTitle", "").put("TotalAmount", "0.00").put("cousMoney", "0").put("lines", lines));
        remove(gift.getJSONArray("userids"), u.getString("userid"));
        remove(gift.getJSONArray("imeis"), imei);
        return new JSONObject().put("error", 0).put("msg", "领取成功");
    }

    private static void remove(JSONArray a, String value) throws JSONException {
        for (int i = a.length() - 1; i >= 0; i--) {
            if (a.getString(i).equals(value)) {
                a.remove(i);
            }
        }
    }
}
