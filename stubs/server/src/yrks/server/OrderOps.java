/* The replacement shop server's orders operations: the order lists by state, an order's detail,
 * cancel, return, confirm receipt, the logistics page, and the comments on the products of a finished order.
 * An order moves on only by what the app sends: Status 0 to pay, 1-2 to ship, 3 shipped,
 * 4 finished; Type "0" normal, "1" cancelled, "2" return asked, "3" waiting for the refund, "5" a gift. */
package yrks.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class OrderOps {
    private final Shop shop;

    private OrderOps(Shop shop) {
        this.shop = shop;
    }

    static void register(ShopServer s) {
        OrderOps o = new OrderOps(s.shop);
        s.ops.put("order/getorderlist", o::orderList);
        s.ops.put("order/getorderdetail", o::orderDetail);
        s.ops.put("order/cancelorder", o::cancel);
        s.ops.put("order/returnorder", o::returnOrder);
        s.ops.put("order/finishorded", o::finish);
        s.ops.put("order/getrlogistics", o::logistics);
        s.ops.put("logistics.htm", o::logisticsPage);
        s.ops.put("commentinfo/uploadimg", o::uploadImg);
        s.ops.put("commentinfo/addcomment", o::addComment);
    }

    static String statusText(int status) {
        return status == 0 ? "待付款" : status == 1 || status == 2 ? "待发货" : status == 3 ? "已发货" : "已完成";
    }

    /** The user's orders, newest first, of one state: status 0 unpaid (not cancelled), 1 to ship (Status 1-2),
     *  5 finished normal orders with a line not yet commented, another number that Status; none: all. */
    private Object orderList(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        if (u == null) {
            return new JSONObject().put("error", 1);
        }
        String status = r.q("status");
        int page = Integer.parseInt(r.q("page") == null ? "1" : r.q("page"));
        int size = Integer.parseInt(r.q("pagesize") == null ? "10" : r.q("pagesize"));
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject o : Shop.list(u, "orders")) {
            int s = o.getInt("Status");
            boolean normal = o.getString("Type").equals("0");
            if (status == null || status.equals("0") && s == 0 && !o.getString("Type").equals("1")
                    || status.equals("1") && (s == 1 || s == 2) || status.equals("5") && s == 4 && normal && toComment(o)
                    || !status.matches("[015]") && String.valueOf(s).equals(status)) {
                mine.add(o);
            }
        }
        mine.sort((a, b) -> (b.optString("CTime") + b.optString("orderId")).compareTo(a.optString("CTime") + a.optString("orderId")));
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); page > 0 && i < Math.min(mine.size(), page * size); i++) {
            JSONObject o = mine.get(i);
            JSONArray dlist = new JSONArray();
            for (JSONObject line : Shop.list(o, "lines")) {
                JSONObject p = shop.find("products", "productID", line.getString("ProductID"));
                dlist.put(new JSONObject().put("MainPic", p == null ? "" : shop.pic(p.getString("MainPic"))));
            }
            out.put(new JSONObject().put("orderId", o.getString("orderId")).put("TotalAmount", o.getString("TotalAmount"))
                    .put("orderStatus", statusText(o.getInt("Status"))).put("Status", o.getInt("Status"))
                    .put("Type", o.getString("Type")).put("OrderType", o.getString("OrderType")).put("dlist", dlist));
        }
        return out;
    }

    private Object orderDetail(ShopServer.Req r) throws Exception {
        JSONObject o = order(r, "orderID");
        if (o == null) {
            return new JSONObject().put("error", 1);
        }
        JSONArray dlist = new JSONArray();
        for (JSONObject line : Shop.list(o, "lines")) {
            JSONObject p = shop.find("products", "productID", line.getString("ProductID"));
            dlist.put(new JSONObject().put("price", line.getString("Price")).put("PCount", line.getString("PCount"))
                    .put("ProductName", p == null ? JSONObject.NULL : p.getString("productName"))
                    .put("MainPic", p == null ? "" : shop.pic(p.getString("MainPic")))
                    .put("ProductID", line.getString("ProductID"))
                    .put("SalePrice", line.getString("SalePrice").isEmpty() ? JSONObject.NULL : line.getString("SalePrice"))
                    .put("Status", p == null ? "0" : p.getString("Status"))
                    .put("UnitDes", p == null ? JSONObject.NULL : p.getString("UnitDes")));
        }
        String type = o.getString("Type");
        boolean bill = o.getInt("IsBill") == 1;
        return new JSONObject().put("OrderId", o.getString("orderId")).put("CTime", o.getString("CTime"))
                .put("PayTime", o.getString("PayTime")).put("TotalAmount", o.getString("TotalAmount"))
                .put("Status", statusText(o.getInt("Status"))).put("OrderType", o.getString("OrderType"))
                .put("LinkMan", o.getString("LinkMan")).put("LinkTel", o.getString("LinkTel"))
                .put("Address", o.getString("Address"))
                .put("ReMark", o.getString("ReMark").isEmpty() ? JSONObject.NULL : o.getString("ReMark"))
                .put("cousMoney", o.getString("cousMoney")).put("Type", type)
                .put("TypeName", new String[]{"正常", "已取消", "退单中", "等待退款", "", "赠品订单"}[Integer.parseInt(type)])
                .put("PayType", o.getInt("PayType") == 1 ? "在线支付" : "货到付款").put("IsBill", bill ? "是" : "否")
                .put("BillTitle", o.getString("BillTitle")).put("BillType", o.getInt("BillType") == 2 ? "单位" : "个人")
                .put("dlist", dlist);
    }

    /** An unpaid normal order is cancelled (Type "1"); its coupon and stock come back. error 0; 1 no user;
     *  2 not the user's order or not unpaid. */
    private Object cancel(ShopServer.Req r) throws Exception {
        if (shop.user(r.p("userid"), r.q("authtoken")) == null) {
            return error(1);
        }
        JSONObject o = order(r, "orderId");
        if (o == null || o.getInt("Status") != 0 || !o.getString("Type").equals("0")) {
            return error(2);
        }
        o.put("Type", "1");
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        for (JSONObject c : Shop.list(u, "coupons")) {
            if (o.has("CouID") && c.getInt("ID") == o.getInt("CouID")) {
                c.put("Status", 0);
            }
        }
        for (JSONObject line : Shop.list(o, "lines")) {
            JSONObject p = shop.find("products", "productID", line.getString("ProductID"));
            if (p != null) {
                p.put("PCount", p.getInt("PCount") + line.getInt("PCount")).put("BuyCount", p.getInt("BuyCount") - line.getInt("PCount"));
            }
        }
        return error(0);
    }

    /** A paid or cash-on-delivery normal order not yet finished (Status 1-3) has its return asked (Type "2"),
     *  with the reason. error 0; 1 no user; 2 not the user's order or not returnable (unpaid, finished, asked). */
    private Object returnOrder(ShopServer.Req r) throws Exception {
        if (shop.user(r.p("userid"), r.q("authtoken")) == null) {
            return error(1);
        }
        JSONObject o = order(r, "orderid");
        if (o == null || o.getInt("Status") < 1 || o.getInt("Status") > 3 || !o.getString("Type").equals("0")) {
            return error(2);
        }
        o.put("Type", "2").put("ReturnReason", r.p("reason") == null ? "" : r.p("reason"));
        return error(0);
    }

    /** A shipped normal order is received: finished (Status 4). error 0 with msg; 1 no user; 2 not shipped. */
    private Object finish(ShopServer.Req r) throws Exception {
        if (shop.user(r.p("userid"), r.q("authtoken")) == null) {
            return error(1).put("msg", "请先登录");
        }
        JSONObject o = order(r, "orderid");
        if (o == null || o.getInt("Status") != 3 || !o.getString("Type").equals("0")) {
            return error(2).put("msg", "该订单不能确认收货");
        }
        o.put("Status", 4);
        return error(0).put("msg", "已确认收货");
    }

    /** The address of the order's logistics page. */
    private Object logistics(ShopServer.Req r) throws Exception {
        JSONObject o = order(r, "orderid");
        if (o == null) {
            return error(1);
        }
        return new JSONObject().put("msg", shop.baseUrl + "/Logistics.htm?orderid=" + o.getString("orderId"));
    }

    /** The logistics page (HTML) of an order: its state and where it goes. */
    private Object logisticsPage(ShopServer.Req r) throws Exception {
        JSONObject o = null;
        for (JSONObject u : shop.list("users")) {
            for (JSONObject each : Shop.list(u, "orders")) {
                o = each.getString("orderId").equals(r.q("orderid")) ? each : o;
            }
        }
        String body = o == null ? "<p>暂无此订单的物流信息</p>"
                : "<h3>订单号：" + o.getString("orderId") + "</h3><p>物流状态：" + statusText(o.getInt("Status"))
                + "</p><p>收货人：" + html(o.getString("LinkMan")) + " " + html(o.getString("LinkTel"))
                + "</p><p>收货地址：" + html(o.getString("Address")) + "</p>";
        return "<html><head><meta charset=\"utf-8\"><title>物流信息</title></head><body>" + body + "</body></html>";
    }

    /** A comment picture (the multipart part "img"): its path, without "-" (the app joins paths with "-"). */
    private Object uploadImg(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        String body = new String(r.body, "ISO-8859-1");
        int part = body.indexOf("name=\"img\"");
        int start = part < 0 ? -1 : body.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : body.indexOf("\r\n--", start + 4);
        if (u == null || end <= start + 4) {
            return error(1);
        }
        int n = u.optInt("CommentUploads") + 1;
        u.put("CommentUploads", n);
        return new JSONObject().put("path", "/upload/comment" + u.getString("userid") + "_" + n + ".png");
    }

    /** A comment on a product of the user's finished normal order, once per order line; it joins the
     *  products' comments and marks the line commented. error 0 with msg; 1 no user, no text or stars
     *  not 1-5; 2 not an uncommented line of a finished order of the user. */
    private Object addComment(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        String contents = r.p("contents");
        String stars = r.p("Description");
        if (u == null || contents == null || contents.trim().isEmpty() || stars == null || !stars.matches("[1-5]")) {
            return error(1);
        }
        JSONObject o = order(r, "orderid");
        JSONObject line = null;
        for (JSONObject l : o == null ? new ArrayList<JSONObject>() : Shop.list(o, "lines")) {
            line = l.getString("ProductID").equals(r.p("ProductID")) && l.getInt("commented") == 0 ? l : line;
        }
        if (line == null || o.getInt("Status") != 4 || !o.getString("Type").equals("0")) {
            return error(2);
        }
        boolean guest = "1".equals(r.p("IsGuest"));
        int id = 0;
        for (JSONObject c : shop.list("comments")) {
            id = Math.max(id, c.getInt("ID"));
        }
        shop.data.getJSONArray("comments").put(new JSONObject().put("ID", id + 1).put("ProductID", line.getInt("ProductID"))
                .put("OperatorName", guest ? "匿名用户" : u.getString("OperatorName")).put("Contents", contents)
                .put("Ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("Description", stars)
                .put("Img", r.p("img") == null ? "" : r.p("img")).put("IsGuest", guest ? "1" : "2")
                .put("Avatar", guest ? "" : u.getString("Icon")));
        line.put("commented", 1);
        return error(0).put("msg", "评价成功");
    }

    // ---- helpers ----

    /** The order (id in the parameter idKey) of the user the request names, or null. */
    private JSONObject order(ShopServer.Req r, String idKey) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        for (JSONObject o : u == null ? new ArrayList<JSONObject>() : Shop.list(u, "orders")) {
            if (o.getString("orderId").equals(r.p(idKey))) {
                return o;
            }
        }
        return null;
    }

    /** Whether a line of the order is not yet commented. */
    static boolean toComment(JSONObject order) throws Exception {
        for (JSONObject line : Shop.list(order, "lines")) {
            if (line.getInt("commented") == 0) {
                return true;
            }
        }
        return false;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JSONObject error(int code) throws Exception {
        return new JSONObject().put("error", code);
    }
}
