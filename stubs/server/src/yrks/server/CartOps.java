/* The replacement shop server's cart and checkout operations: the cart refresh, regions and
 * addresses, coupons, the checkout basket, orders and their payment. Kept per user in the seed's records;
 * money is reckoned in cents. */
package yrks.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

final class CartOps {
    private final Shop shop;

    private CartOps(Shop shop) {
        this.shop = shop;
    }

    static void register(ShopServer s) {
        CartOps c = new CartOps(s.shop);
        s.ops.put("product/getproductbyidlist", c::productsById);
        s.ops.put("baseinfo/getprovince", c::provinces);
        s.ops.put("baseinfo/getcity", c::cities);
        s.ops.put("members/getaddress", c::addresses);
        s.ops.put("members/addaddress", r -> c.saveAddress(r, false));
        s.ops.put("members/updateaddress", r -> c.saveAddress(r, true));
        s.ops.put("members/deleteaddress", c::deleteAddress);
        s.ops.put("members/isaddress", c::defaultAddress);
        s.ops.put("members/getmycoupons", c::coupons);
        s.ops.put("order/isfirst", c::isFirst);
        s.ops.put("order/addshopcart", c::addShopCart);
        s.ops.put("order/getshopcart", c::getShopCart);
        s.ops.put("order/createorder", c::createOrder);
        s.ops.put("order/payinfo", c::payInfo);
    }

    // ---- cart refresh ----

    private Object productsById(ShopServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        String ids = r.p("ProductId");
        Set<String> seen = new HashSet<String>();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JSONObject p = shop.find("products", "productID", id.trim());
            if (p == null || !seen.add(id.trim())) {
                continue;
            }
            JSONObject line = shop.actLine(p.getInt("productID"));
            out.put(new JSONObject().put("productID", p.getString("productID"))
                    .put("MainPic", shop.pic(p.getString("MainPic"))).put("productName", p.getString("productName"))
                    .put("UnitDes", p.getString("UnitDes")).put("Status", p.getString("Status"))
                    .put("Price", p.getString("Price")).put("SalePrice", unitPrice(p, line))
                    .put("IsSale", p.getString("IsSale")).put("ActDeatilID", line == null ? "0" : line.getString("ID"))
                    .put("PCount", p.getString("PCount")).put("Description", p.getString("Description")));
        }
        return out;
    }

    // ---- regions and addresses ----

    private Object provinces(ShopServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject p : shop.list("provinces")) {
            out.put(new JSONObject().put("ProvinceId", p.getString("ProvinceId"))
                    .put("ProvinceName", p.getString("ProvinceName")));
        }
        return out;
    }

    private Object cities(ShopServer.Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : shop.list("cities")) {
            if (c.getString("ProvinceId").equals(r.p("ProvinceId"))) {
                out.put(new JSONObject().put("CityId", c.getString("CityId")).put("CityName", c.getString("CityName"))
                        .put("ProvinceId", c.getString("ProvinceId")));
            }
        }
        return out;
    }

    private Object addresses(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        JSONArray out = new JSONArray();
        for (JSONObject a : u == null ? new ArrayList<JSONObject>() : Shop.list(u, "addresses")) {
            JSONObject city = shop.find("cities", "CityId", a.getString("CityID"));
            JSONObject province = shop.find("provinces", "ProvinceId", a.getString("ProvinceID"));
            out.put(new JSONObject().put("ID", a.getInt("ID")).put("OperatorID", u.getString("userid"))
                    .put("LinkMan", a.getString("LinkMan")).put("LinkTell", a.getString("LinkTel"))
                    .put("ProvinceID", a.getString("ProvinceID")).put("CiytID", a.getString("CityID"))
                    .put("CityName", province.getString("ProvinceName") + city.getString("CityName"))
                    .put("Address", a.getString("Address")).put("CTime", a.getString("CTime"))
                    .put("Status", a.getString("Status")).put("IsDefault", a.getInt("IsDefault")));
        }
        return out;
    }

    /** addAddress / UpdateAddress: error 0 saved, 1 no user or a city not of the province, 2 not the user's. */
    private Object saveAddress(ShopServer.Req r, boolean update) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        JSONObject city = shop.find("cities", "CityId", String.valueOf(r.p("CityId")));
        if (u == null || city == null || !city.getString("ProvinceId").equals(r.p("ProvinceId"))) {
            return error(1);
        }
        JSONObject a = update ? address(u, r.p("Addressid")) : new JSONObject();
        if (a == null) {
            return error(2);
        }
        if (!update) {
            a.put("ID", nextId("addresses", "ID")).put("CTime", now("yyyy-MM-dd HH:mm:ss")).put("Status", "1")
                    .put("IsDefault", u.getJSONArray("addresses").length() == 0 ? 1 : 0);
            u.getJSONArray("addresses").put(a);
        }
        a.put("LinkMan", r.p("LinkMan")).put("LinkTel", r.p("LinkTel")).put("ProvinceID", city.getInt("ProvinceId"))
                .put("CityID", city.getInt("CityId")).put("Address", r.p("Address"));
        return error(0);
    }

    /** error 0 deleted (a deleted default passes to the first address left), 2 not the user's. */
    private Object deleteAddress(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        JSONObject a = u == null ? null : address(u, r.p("addressid"));
        if (a == null) {
            return error(2);
        }
        JSONArray list = u.getJSONArray("addresses");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i) == a) {
                list.remove(i);
            }
        }
        if (a.getInt("IsDefault") == 1 && list.length() > 0) {
            list.getJSONObject(0).put("IsDefault", 1);
        }
        return error(0);
    }

    /** IsAddress: makes the address the user's only default one; error 2 if it is not the user's. */
    private Object defaultAddress(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        JSONObject a = u == null ? null : address(u, r.p("addressid"));
        if (a == null) {
            return error(2);
        }
        for (JSONObject other : Shop.list(u, "addresses")) {
            other.put("IsDefault", other == a ? 1 : 0);
        }
        return error(0);
    }

    private static JSONObject address(JSONObject u, String id) throws Exception {
        for (JSONObject a : Shop.list(u, "addresses")) {
            if (a.getString("ID").equals(id)) {
                return a;
            }
        }
        return null;
    }

    // ---- coupons ----

    private Object coupons(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        JSONArray out = new JSONArray();
        for (JSONObject c : u == null ? new ArrayList<JSONObject>() : Shop.list(u, "coupons")) {
            JSONObject rule = shop.find("couponRules", "RuleID", c.getString("RuleID"));
            out.put(new JSONObject().put("ID", c.getString("ID")).put("Status", c.getString("Status"))
                    .put("Price", money(cents(rule.getString("Price")))).put("EndTime", c.getString("EndTime"))
                    .put("RuleName", rule.getString("RuleName")).put("SalePrice", money(cents(rule.getString("SalePrice")))));
        }
        return out;
    }

    // ---- first order, basket, orders ----

    /** error 0 with the promo list while the user has no order yet; 2 after the first order; 1 no user. */
    private Object isFirst(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        if (u == null) {
            return error(1);
        }
        JSONArray promo = shop.data.getJSONArray("firstPromo");
        return u.getJSONArray("orders").length() == 0 && promo.length() > 0 ? error(0).put("list", promo) : error(2);
    }

    /** Replaces the user's basket with strList ("productID,count,ActDeatilID,CorID" lines joined by "-"):
     *  error 0; 1 no user or a malformed list; 2 short of stock; 4 (with msg) a product or price gone. */
    private Object addShopCart(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        String strList = r.p("strList");
        if (u == null || strList == null || strList.isEmpty()) {
            return error(1);
        }
        JSONArray basket = new JSONArray();
        for (String item : strList.split("-")) {
            String[] f = item.split(",");
            JSONObject p = f.length == 4 ? shop.find("products", "productID", f[0]) : null;
            if (f.length != 4 || !f[1].matches("[1-9][0-9]{0,5}") || !f[2].matches("[0-9]+")) {
                return error(1);
            }
            JSONObject line = p == null ? null : shop.actLine(p.getInt("productID"));
            if (p == null || !f[2].equals(line == null ? "0" : line.getString("ID")) && !f[2].equals("0")) {
                return error(4).put("msg", "商品信息已变更，请重新添加");
            }
            if (p.getInt("PCount") < Integer.parseInt(f[1])) {
                return error(2);
            }
            basket.put(new JSONObject().put("ProductID", p.getInt("productID")).put("PCount", Integer.parseInt(f[1]))
                    .put("ActDetailID", Integer.parseInt(f[2])).put("CorID", p.getInt("CorID")));
        }
        u.put("basket", basket);
        return error(0);
    }

    private Object getShopCart(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        if (u == null) {
            return error(1);
        }
        JSONArray ol = new JSONArray();
        for (JSONObject b : Shop.list(u, "basket")) {
            JSONObject p = shop.find("products", "productID", b.getString("ProductID"));
            ol.put(new JSONObject().put("ProductName", p.getString("productName")).put("PCount", b.getString("PCount"))
                    .put("Price", p.getString("Price")).put("MainPic", shop.pic(p.getString("MainPic")))
                    .put("ProductId", p.getString("productID")).put("ActDetailID", b.getString("ActDetailID"))
                    .put("SalePrice", unitPrice(p, actLine(b))).put("UnitDes", p.getString("UnitDes")));
        }
        return new JSONObject().put("flag", oneCorp(u)).put("ol", ol);
    }

    /** The basket becomes an order (Status 0 to pay online, 1 cash on delivery; COD only in city 3701). The
     *  total is the basket's less the first-order discount (isfrist=1, FirstMoney) and the coupon (CouID); the
     *  app's TotalAmount and FirstMoney must be those the server reckons. */
    private Object createOrder(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        if (u == null) {
            return fail("请先登录");
        }
        JSONArray basket = u.getJSONArray("basket");
        JSONObject city = shop.find("cities", "CityId", String.valueOf(r.p("CityId")));
        String payType = r.p("PayType");
        if (basket.length() == 0) {
            return fail("购物车是空的");
        }
        if (city == null || !city.getString("ProvinceId").equals(r.p("ProvinceId")) || r.p("LinkMan") == null
                || r.p("LinkTel") == null || r.p("Address") == null) {
            return fail("请选择收货地址");
        }
        if (!"1".equals(payType) && !("0".equals(payType) && city.getInt("CityId") == 3701)) {
            return fail("目前只支持济南市内货到付款");
        }
        JSONArray lines = new JSONArray();
        long goods = 0;
        for (JSONObject b : Shop.list(u, "basket")) {
            if (b.has("SpreeID")) { // a gift pack (ActivityOps): its products at the pack's price
                goods += ActivityOps.packLines(shop, ActivityOps.findPack(shop, b.getString("SpreeID")), b.getInt("PCount"), lines);
                continue;
            }
            JSONObject p = shop.find("products", "productID", b.getString("ProductID"));
            JSONObject line = actLine(b);
            goods += cents(line == null ? p.getString("Price") : line.getString("RushPrice")) * b.getInt("PCount");
            lines.put(new JSONObject().put("ProductID", b.getInt("ProductID")).put("PCount", b.getInt("PCount"))
                    .put("Price", p.getString("Price")).put("SalePrice", line == null ? "" : line.getString("RushPrice"))
                    .put("ActDetailID", b.getInt("ActDetailID")).put("commented", 0));
        }
        long first = 0;
        if ("1".equals(r.p("isfrist"))) {
            if (u.getJSONArray("orders").length() > 0 || !oneCorp(u)) {
                return fail("此订单不享受首单优惠");
            }
            for (JSONObject promo : shop.list("firstPromo")) {
                if (goods > promo.getInt("SalePrice") * 100L) {
                    first = promo.getInt("Price") * 100L;
                }
            }
            if (r.p("FirstMoney") == null || cents(r.p("FirstMoney")) != first) {
                return fail("首单优惠金额有误");
            }
        }
        JSONObject coupon = null;
        long off = 0;
        if (r.p("CouID") != null) {
            for (JSONObject c : Shop.list(u, "coupons")) {
                coupon = c.getString("ID").equals(r.p("CouID")) && c.getInt("Status") == 0 ? c : coupon;
            }
            JSONObject rule = coupon == null ? null : shop.find("couponRules", "RuleID", coupon.getString("RuleID"));
            if (rule == null || goods - first <= cents(rule.getString("SalePrice"))) {
                return fail("优惠券不可用");
            }
            off = cents(rule.getString("Price"));
        }
        long total = goods - first - off;
        String amount = r.p("TotalAmount");
        if (amount == null || !amount.matches("-?[0-9]+(\\.[0-9]+)?") || cents(amount) != total) {
            return fail("订单金额有误，请重新下单");
        }
        String orderId = nextOrderId(shop);
        boolean bill = "1".equals(r.p("isbill"));
        String remark = r.p("remark");
        JSONObject order = new JSONObject().put("orderId", orderId).put("Status", "1".equals(payType) ? 0 : 1)
                .put("Type", "0").put("OrderType", "1").put("PayType", Integer.parseInt(payType))
                .put("CTime", now("yyyy-MM-dd HH:mm:ss")).put("PayTime", "").put("LinkMan", r.p("LinkMan"))
                .put("LinkTel", r.p("LinkTel")).put("ProvinceId", city.getInt("ProvinceId"))
                .put("CityId", city.getInt("CityId")).put("Address", r.p("Address"))
                .put("ReMark", remark == null ? "" : remark).put("IsBill", bill ? 1 : 0)
                .put("BillType", bill && "2".equals(r.p("billtype")) ? 2 : 1)
                .put("BillTitle", bill && r.p("billtitle") != null ? r.p("billtitle") : "")
                .put("TotalAmount", money(total)).put("cousMoney", money(first + off)).put("lines", lines);
        if (coupon != null) {
            coupon.put("Status", 1);
            order.put("CouID", coupon.getInt("ID"));
        }
        for (JSONObject b : Shop.list(order, "lines")) {
            JSONObject p = shop.find("products", "productID", b.getString("ProductID"));
            p.put("PCount", p.getInt("PCount") - b.getInt("PCount")).put("BuyCount", p.getInt("BuyCount") + b.getInt("PCount"));
            JSONObject corp = shop.find("corps", "CorID", p.getString("CorID"));
            corp.put("PersonNum", corp.getInt("PersonNum") + 1);
        }
        u.getJSONArray("orders").put(order);
        u.put("basket", new JSONArray());
        return new JSONObject().put("error", "0").put("orderid", orderId).put("msg", "下单成功");
    }

    /** PayInfo: an unpaid order of the user, paid its total, is to be shipped (Status 1) from now on:
     *  error 0; 1 no user; 2 not the user's or not unpaid; 3 another amount. */
    private Object payInfo(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        if (u == null) {
            return error(1);
        }
        for (JSONObject o : Shop.list(u, "orders")) {
            if (o.getString("orderId").equals(r.p("orderId")) && o.getInt("Status") == 0 && o.getString("Type").equals("0")) {
                String paid = r.p("payvalue");
                if (paid == null || !paid.matches("[0-9]+(\\.[0-9]+)?") || cents(paid) != cents(o.getString("TotalAmount"))) {
                    return error(3);
                }
                o.put("Status", 1).put("PayTime", now("yyyy-MM-dd HH:mm:ss"));
                return error(0);
            }
        }
        return error(2);
    }

    // ---- helpers ----

    /** The started activity line of a basket line's ActDetailID, or null (no activity, or it ended). */
    private JSONObject actLine(JSONObject basketLine) throws Exception {
        JSONObject line = shop.actLine(basketLine.getInt("ProductID"));
        return line != null && line.getInt("ID") == basketLine.getInt("ActDetailID") ? line : null;
    }

    private static String unitPrice(JSONObject product, JSONObject actLine) throws Exception {
        return actLine == null ? product.getString("Price") : actLine.getString("RushPrice");
    }

    /** Whether every line of the basket comes from one shop (only such an order has the first-order discount). */
    private boolean oneCorp(JSONObject u) throws Exception {
        JSONArray basket = u.getJSONArray("basket");
        for (int i = 1; i < basket.length(); i++) {
            if (basket.getJSONObject(i).getInt("CorID") != basket.getJSONObject(0).getInt("CorID")) {
                return false;
            }
        }
        return true;
    }

    private int nextId(String userArray, String key) throws Exception {
        int max = 0;
        for (JSONObject u : shop.list("users")) {
            for (JSONObject o : Shop.list(u, userArray)) {
                max = Math.max(max, o.getInt(key));
            }
        }
        return max + 1;
    }

    /** Today's date and a four-digit number following the day's last order, e.g. 201603010002. */
    static String nextOrderId(Shop shop) throws Exception {
        String day = now("yyyyMMdd");
        long last = Long.parseLong(day) * 10000;
        for (JSONObject u : shop.list("users")) {
            for (JSONObject o : Shop.list(u, "orders")) {
                if (o.getString("orderId").startsWith(day)) {
                    last = Math.max(last, Long.parseLong(o.getString("orderId")));
                }
            }
        }
        return String.valueOf(last + 1);
    }

    static long cents(String amount) {
        return new BigDecimal(amount.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
    }

    static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static JSONObject error(int code) throws Exception {
        return new JSONObject().put("error", code);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("error", "1").put("msg", msg);
    }
}
