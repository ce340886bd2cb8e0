/* The replacement shop server's QR scan and traceability operations. */
package yrks.server;

import org.json.JSONArray;
import org.json.JSONObject;

final class TraceOps {
    private TraceOps() {
    }

    static void register(ShopServer s) {
        final Shop shop = s.shop;
        s.ops.put("batchinfo/getrichscan13", r -> getRichScan13(shop, r));
        s.ops.put("batchinfo/richthirddetail", r -> richThirdDetail(shop, r));
        s.ops.put("batchinfo/richscandetail", r -> richScanDetail(shop, r));
        s.ops.put("contents/type7", r -> traceContents(shop, r));
    }

    /** The batch summary of a scanned code; an unknown code gets none of the keys. */
    private static Object getRichScan13(Shop shop, ShopServer.Req r) throws Exception {
        JSONObject b = shop.find("batches", "Code", String.valueOf(r.p("Code")));
        if (b == null) {
            return new JSONObject().put("error", 1);
        }
        JSONArray steps = new JSONArray();
        for (JSONObject f : Shop.list(b, "flows")) {
            steps.put(new JSONObject().put("TypeName", f.getString("TypeName")).put("FlowID", f.getInt("FlowID")));
        }
        return new JSONObject().put("BatchName", b.getString("BatchName")).put("BatchNumber", b.getString("BatchNumber"))
                .put("GradeName", b.getString("GradeName")).put("PBName", b.getString("PBName"))
                .put("TotalScore", b.getString("TotalScore")).put("listStrName", b.getJSONArray("listStrName"))
                .put("GradeList", b.getJSONArray("GradeList")).put("Productlist", steps);
    }

    /** One trace step's name and HTML. */
    private static Object richThirdDetail(Shop shop, ShopServer.Req r) throws Exception {
        JSONObject f = flow(shop, r.p("FlowID"));
        if (f == null) {
            return new JSONObject().put("error", 1);
        }
        return new JSONObject().put("FlowName", f.getString("FlowName")).put("content", f.getString("content"));
    }

    /** A batch's picture and its steps with picture, grade and remark. */
    private static Object richScanDetail(Shop shop, ShopServer.Req r) throws Exception {
        JSONObject b = shop.find("batches", "batchID", String.valueOf(r.p("batchID")));
        if (b == null) {
            return new JSONObject().put("error", 1);
        }
        JSONArray list = new JSONArray();
        for (JSONObject f : Shop.list(b, "flows")) {
            list.put(new JSONObject().put("TypeName", f.getString("TypeName")).put("FlowID", f.getString("FlowID"))
                    .put("FlowName", f.getString("FlowName")).put("Img", shop.pic(f.getString("Img")))
                    .put("Grade", f.getString("Grade")).put("Remark", f.getString("Remark")));
        }
        return new JSONObject().put("BatchName", b.getString("BatchName")).put("MainPic", shop.pic(b.getString("MainPic")))
                .put("list", list);
    }

    /** Contents type 7: the trace HTML of a product, made of the steps of its batches. */
    private static Object traceContents(Shop shop, ShopServer.Req r) throws Exception {
        StringBuilder html = new StringBuilder();
        for (JSONObject b : shop.list("batches")) {
            if (b.getString("ProductID").equals(r.p("id"))) {
                html.append("<h3>").append(b.getString("BatchName")).append("（批次").append(b.getString("BatchNumber"))
                        .append("，").append(b.getString("GradeName")).append("）</h3>");
                for (JSONObject f : Shop.list(b, "flows")) {
                    html.append("<h4>").append(f.getString("FlowName")).append("</h4>").append(f.getString("content"));
                }
            }
        }
        return new JSONObject().put("Des", html.length() > 0 ? html.toString() : "<p>暂无此产品溯源信息。</p>");
    }

    private static JSONObject flow(Shop shop, String flowID) throws Exception {
        for (JSONObject b : shop.list("batches")) {
            for (JSONObject f : Shop.list(b, "flows")) {
                if (f.getString("FlowID").equals(flowID)) {
                    return f;
                }
            }
        }
        return null;
    }
}
