/* The replacement shop server's catalogue operations: categories, product lists and details,
 * product pages, favourites (MyGuanZhu: status 1 = product, 2 = corp) and a farm's detail page. */
package yrks.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class CatalogueOps {
    private CatalogueOps() {
    }

    static void register(ShopServer s) {
        Shop shop = s.shop;
        s.ops.put("product/getproductcata", r -> productCata(shop));
        s.ops.put("product/getproductlist", r -> productList(shop, r));
        s.ops.put("product/getproductdeatil", r -> productDetail(shop, r));
        s.ops.put("contents/type1", r -> {
            JSONObject p = shop.find("products", "productID", r.p("id"));
            return p == null ? new JSONObject().put("error", 1) : new JSONObject().put("Des", p.getString("Detail"));
        });
        s.ops.put("myguanzhu/isguanzhu", r -> {
            JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
            return new JSONObject().put("error", u != null && fav(u, r) != null ? 1 : 0);
        });
        s.ops.put("myguanzhu/addguanzhu", r -> addFav(shop, r));
        s.ops.put("myguanzhu/cannelguanzhu", r -> cancelFav(shop, r));
        s.ops.put("myguanzhu/getguanzhuinfo", r -> favList(shop, r));
        s.ops.put("baseinfo/getbaselanddetail", r -> baseLandDetail(shop, r));
    }

    private static JSONObject productCata(Shop shop) throws JSONException {
        JSONArray top = new JSONArray();
        for (JSONObject c : shop.list("categories")) {
            if (c.getInt("CataLevel") == 1) {
                JSONArray subs = new JSONArray();
                for (JSONObject sub : shop.list("categories")) {
                    if (sub.getInt("ParentCataID") == c.getInt("CataID")) {
                        subs.put(cata(shop, sub).put("SubCata", ""));
                    }
                }
                top.put(cata(shop, c).put("SubCata",
                        new JSONObject().put("totalcount", String.valueOf(subs.length())).put("ol", subs)));
            }
        }
        return new JSONObject().put("ol", top);
    }

    private static JSONObject cata(Shop shop, JSONObject c) throws JSONException {
        return new JSONObject().put("CataID", c.getString("CataID")).put("CataName", c.getString("CataName"))
                .put("ParentCataID", c.getString("ParentCataID")).put("CataPic", shop.pic(c.getString("CataPic")))
                .put("CataLevel", c.getString("CataLevel"));
    }

    /** Products of a category (level 2, or level 1 = its children), sorted by "<field> [asc|desc]", paged. */
    private static JSONArray productList(Shop shop, ShopServer.Req r) throws JSONException {
        String cata = r.p("FCataID");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject p : shop.list("products")) {
            JSONObject c = shop.find("categories", "CataID", p.getString("CataID"));
            if (cata == null || cata.isEmpty() || c.getString("CataID").equals(cata)
                    || c.getString("ParentCataID").equals(cata)) {
                found.add(p);
            }
        }
        String sort = r.p("sort");
        if (sort != null && !sort.trim().isEmpty()) {
            String[] by = sort.trim().split("\\s+");
            final String field = by[0].toLowerCase(Locale.ROOT);
            Comparator<JSONObject> order = new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    if (field.equals("ctime")) {
                        return a.optString("Ctime").compareTo(b.optString("Ctime"));
                    }
                    String key = field.equals("buycount") ? "BuyCount" : field.equals("price") ? "Price" : null;
                    return key == null ? 0 : Double.compare(a.optDouble(key), b.optDouble(key));
                }
            };
            Collections.sort(found, by.length > 1 && by[1].equalsIgnoreCase("desc") ? Collections.reverseOrder(order) : order);
        }
        int page = r.p("page") == null ? 1 : Integer.parseInt(r.p("page"));
        int size = r.p("pagesize") == null ? found.size() : Integer.parseInt(r.p("pagesize"));
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); page >= 1 && i < Math.min(found.size(), page * size); i++) {
            JSONObject p = found.get(i);
            out.put(priced(shop, p, null).put("UnitDes", p.getString("UnitDes")).put("PCount", p.getString("PCount"))
                    .put("BuyCount", p.getString("BuyCount")).put("Ctime", p.getString("Ctime")));
        }
        return out;
    }

    /** productID, MainPic, productName, Price and the activity price. actId null: the product's line in a started
     *  activity, if any; else the line with that id ("0" = none): SalePrice = its RushPrice, or Price with
     *  ActDeatilID "0"; a line asked for that no longer sells the product gives SalePrice "0" (sold out). */
    private static JSONObject priced(Shop shop, JSONObject p, String actId) throws JSONException {
        JSONObject line = shop.actLine(p.getInt("productID"));
        if (actId != null && (line == null || !line.getString("ID").equals(actId))) {
            line = null;
        }
        boolean soldOut = line == null && actId != null && !actId.equals("0");
        return new JSONObject().put("productID", p.getString("productID")).put("MainPic", shop.pic(p.getString("MainPic")))
                .put("productName", p.getString("productName")).put("Price", p.getString("Price"))
                .put("SalePrice", line != null ? line.getString("RushPrice") : soldOut ? "0" : p.getString("Price"))
                .put("ActDeatilID", line == null ? "0" : line.getString("ID"));
    }

    private static JSONObject productDetail(Shop shop, ShopServer.Req r) throws JSONException {
        JSONObject p = shop.find("products", "productID", r.p("productID"));
        if (p == null) {
            return new JSONObject().put("error", 1);
        }
        JSONObject out = priced(shop, p, r.p("ActDeatilID"));
        StringBuilder other = new StringBuilder();
        for (String part : p.getString("OtherPic").split("\\|")) {
            other.append(other.length() > 0 ? "|" : "").append(shop.pic(part));
        }
        JSONArray comments = new JSONArray();
        List<JSONObject> all = shop.list("comments");
        Collections.reverse(all);
        for (JSONObject c : all) {
            if (c.getString("ProductID").equals(p.getString("productID"))) {
                comments.put(new JSONObject().put("OperatorName", c.getString("OperatorName"))
                        .put("Contents", c.getString("Contents")).put("Ctime", c.getString("Ctime"))
                        .put("Description", c.getString("Description")).put("Img", shop.pic(c.getString("Img")))
                        .put("IsGuest", c.getString("IsGuest")).put("httpUrl", "")
                        .put("Avatar", shop.pic(c.getString("Avatar"))));
            }
        }
        return out.put("Status", p.getString("Status")).put("PCount", p.getString("PCount"))
                .put("BuyCount", p.getString("BuyCount")).put("UnitDes", p.getString("UnitDes"))
                .put("OtherPic", other.toString()).put("httpUrl", "").put("Origin", p.getString("Origin"))
                .put("Specification", p.getString("Specification")).put("Method", p.getString("Method"))
                .put("CorID", p.getString("CorID"))
                .put("Comment", new JSONObject().put("TotalNum", comments.length()).put("listComment", comments));
    }

    /** The user's favourite the request names (status 1 ProductID, 2 CorID), or null. */
    private static JSONObject fav(JSONObject user, ShopServer.Req r) throws JSONException {
        String id = "2".equals(r.p("status")) ? r.p("CorID") : r.p("ProductID");
        for (JSONObject f : Shop.list(user, "favs")) {
            if (f.getString("status").equals(r.p("status")) && f.getString("ID").equals(id)) {
                return f;
            }
        }
        return null;
    }

    private static JSONObject addFav(Shop shop, ShopServer.Req r) throws JSONException {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        boolean corp = "2".equals(r.p("status"));
        JSONObject target = corp ? shop.find("corps", "CorID", r.p("CorID"))
                : "1".equals(r.p("status")) ? shop.find("products", "productID", r.p("ProductID")) : null;
        if (u == null || target == null) {
            return new JSONObject().put("error", 1).put("msg", u == null ? "请先登录" : "关注失败");
        }
        if (fav(u, r) != null) {
            return new JSONObject().put("error", 2).put("msg", corp ? "已关注" : "已收藏");
        }
        int gid = 0;
        for (JSONObject user : shop.list("users")) {
            for (JSONObject f : Shop.list(user, "favs")) {
                gid = Math.max(gid, f.getInt("GID"));
            }
        }
        u.getJSONArray("favs").put(new JSONObject().put("GID", gid + 1).put("status", corp ? 2 : 1)
                .put("ID", corp ? target.getInt("CorID") : target.getInt("productID")));
        if (corp) {
            target.put("PraiseNum", target.getInt("PraiseNum") + 1);
        }
        return new JSONObject().put("error", 0).put("msg", corp ? "关注成功" : "收藏成功");
    }

    private static JSONObject cancelFav(Shop shop, ShopServer.Req r) throws JSONException {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        JSONObject f = u == null ? null : fav(u, r);
        if (f == null) {
            return new JSONObject().put("error", 1).put("msg", u == null ? "请先登录" : "未关注");
        }
        JSONArray favs = u.getJSONArray("favs");
        for (int i = 0; i < favs.length(); i++) {
            if (favs.getJSONObject(i) == f) {
                favs.remove(i);
            }
        }
        if (f.getInt("status") == 2) {
            JSONObject c = shop.find("corps", "CorID", f.getString("ID"));
            c.put("PraiseNum", Math.max(0, c.getInt("PraiseNum") - 1));
        }
        return new JSONObject().put("error", 0).put("msg", "已取消关注");
    }

    /** The user's favourites of one status, newest first; no user gives [], a status other than 1 or 2 a
     *  non-array (an array would replace the list the client shows). */
    private static Object favList(Shop shop, ShopServer.Req r) throws JSONException {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        String status = r.p("status");
        if (!"1".equals(status) && !"2".equals(status)) {
            return new JSONObject().put("error", 1);
        }
        JSONArray out = new JSONArray();
        List<JSONObject> favs = u == null ? new ArrayList<JSONObject>() : Shop.list(u, "favs");
        Collections.reverse(favs);
        for (JSONObject f : favs) {
            if (f.getString("status").equals(status) && status.equals("1")) {
                out.put(priced(shop, shop.find("products", "productID", f.getString("ID")), null));
            } else if (f.getString("status").equals(status)) {
                JSONObject c = shop.find("corps", "CorID", f.getString("ID"));
                out.put(new JSONObject().put("GID", f.getInt("GID")).put("CorID", c.getInt("CorID"))
                        .put("CorName", c.getString("CorName")).put("MainPic", shop.pic(c.getString("MainPic")))
                        .put("PraiseNum", c.getInt("PraiseNum")));
            }
        }
        return out;
    }

    private static JSONObject baseLandDetail(Shop shop, ShopServer.Req r) throws JSONException {
        JSONObject c = shop.find("corps", "CorID", r.p("CorID"));
        if (c == null) {
            return new JSONObject().put("error", 1);
        }
        JSONArray products = new JSONArray();
        for (JSONObject p : shop.list("products")) {
            if (p.getInt("CorID") == c.getInt("CorID")) {
                products.put(priced(shop, p, null).put("PCount", p.getString("PCount")));
            }
        }
        return new JSONObject().put("CorID", c.getInt("CorID")).put("Avatar", shop.pic(c.getString("Avatar")))
                .put("CorName", c.getString("CorName")).put("CorAddress", c.getString("CorAddress"))
                .put("MainPic", shop.pic(c.getString("MainPic"))).put("httpUrl", "").put("Des", c.getString("Des"))
                .put("ShopLeader", c.getString("ShopLeader")).put("PersonNum", c.getInt("PersonNum"))
                .put("PraiseNum", c.getInt("PraiseNum")).put("ProductList", products);
    }
}
