/* The replacement shop server's account operations: SMS codes, registration, log-in, password reset,
 * profile, avatar upload, messages, feedback, FAQ and the order counts of 我的. SMS codes are kept in the state as
 * data.smsCodes {Tel: {VeryCode, day, count}} and printed instead of sent. */
package yrks.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Arrays;

final class AccountOps {
    /** Codes a phone may get per day; the next asks get {"error":2}. */
    static final int CODES_PER_DAY = 5;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Shop shop;

    private AccountOps(Shop shop) {
        this.shop = shop;
    }

    static void register(ShopServer s) {
        AccountOps a = new AccountOps(s.shop);
        s.ops.put("baseinfo/getverycode", a::getVeryCode);
        s.ops.put("baseinfo/checktel", r -> new JSONObject().put("result", a.byTel(r.p("Tel")) != null));
        s.ops.put("baseinfo/regtel", r -> a.register(r, false));
        s.ops.put("members/thirdfinshreg", r -> a.register(r, true));
        s.ops.put("baseinfo/login", a::logIn);
        s.ops.put("baseinfo/thirdlogin", a::thirdLogIn);
        s.ops.put("baseinfo/getpwd", a::getPwd);
        s.ops.put("members/getuserinfo", a::getUserInfo);
        s.ops.put("members/edituserinfo", a::editUserInfo);
        s.ops.put("members/getoperatorimgurl", a::getOperatorImgUrl);
        s.ops.put("members/upoperatorimg", a::upOperatorImg);
        s.ops.put("message/getallmsg", a::getAllMsg);
        s.ops.put("baseinfo/feedback", a::feedBack);
        s.ops.put("fqainfo/returnfqa", r -> new JSONArray().put(new JSONObject().put("Remark", s.shop.data.getString("faq"))));
        s.ops.put("order/getordernum", a::getOrderNum);
    }

    private JSONObject byTel(String tel) throws Exception {
        for (JSONObject u : shop.list("users")) {
            if (tel != null && tel.equals(u.optString("Tel"))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject codes() throws Exception {
        if (!shop.data.has("smsCodes")) {
            shop.data.put("smsCodes", new JSONObject());
        }
        return shop.data.getJSONObject("smsCodes");
    }

    private Object getVeryCode(ShopServer.Req r) throws Exception {
        String tel = r.p("Tel");
        if (tel == null || !tel.matches("1\\d{10}")) {
            return new JSONObject().put("error", 1);
        }
        String today = LocalDate.now().toString();
        JSONObject sent = codes().optJSONObject(tel);
        int count = sent != null && sent.getString("day").equals(today) ? sent.getInt("count") : 0;
        if (count >= CODES_PER_DAY) {
            return new JSONObject().put("error", 2);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes().put(tel, new JSONObject().put("VeryCode", code).put("day", today).put("count", count + 1));
        System.out.println("[shop] SMS to " + tel + ": " + code);
        return new JSONObject().put("VeryCode", code);
    }

    /** Whether code is the last one issued for tel (today); a right code is used up. */
    private boolean takeCode(String tel, String code) throws Exception {
        JSONObject sent = tel == null ? null : codes().optJSONObject(tel);
        if (sent == null || !sent.has("VeryCode") || !sent.getString("VeryCode").equals(code)
                || !sent.getString("day").equals(LocalDate.now().toString())) {
            return false;
        }
        sent.remove("VeryCode");
        return true;
    }

    /** RegTel (a new user) and ThirdFinshReg (bind: the signed-in third-party user gets a phone). */
    private Object register(ShopServer.Req r, boolean bind) throws Exception {
        String tel = r.p("Tel");
        String password = r.p("PassWord");
        JSONObject fail = new JSONObject().put("Result", "0").put("userid", "").put("authtoken", "").put("Msg", "");
        JSONObject third = bind ? shop.user(r.p("userid"), r.q("authtoken")) : null;
        if (bind && (third == null || !third.getString("Type").equals("1"))
                || password == null || password.isEmpty() || byTel(tel) != null) {
            return fail;
        }
        if (!takeCode(tel, r.p("VeryCode"))) {
            return fail.put("Result", "5");
        }
        JSONObject u = third;
        if (u == null) {
            u = newUser();
            JSONArray coupons = u.getJSONArray("coupons");
            for (JSONObject rule : shop.list("couponRules")) { // 新用户注册即送优惠券
                coupons.put(new JSONObject().put("ID", u.getInt("userid") * 100 + coupons.length() + 1)
                        .put("RuleID", rule.getInt("RuleID")).put("Status", 0).put("EndTime", rule.getString("EndTime")));
            }
        }
        u.put("Tel", tel).put("PassWord", password).put("LoginName", tel).put("Type", "0").put("imei", r.p("imei"));
        return new JSONObject().put("Result", "4").put("userid", u.getString("userid"))
                .put("authtoken", u.getString("authtoken")).put("Msg", "").put("IsGet", 0);
    }

    /** A user with the next userid, a token of its own and nothing else yet, added to the users. */
    private JSONObject newUser() throws Exception {
        int id = 0;
        for (JSONObject o : shop.list("users")) {
            id = Math.max(id, o.getInt("userid"));
        }
        id++;
        JSONObject u = new JSONObject().put("userid", id).put("authtoken", "tok" + id + "x" + Long.toHexString(RANDOM.nextLong()))
                .put("OperatorName", "").put("Icon", "/pic/u" + id + ".png").put("addresses", new JSONArray())
                .put("coupons", new JSONArray()).put("favs", new JSONArray()).put("basket", new JSONArray())
                .put("orders", new JSONArray());
        shop.data.getJSONArray("users").put(u);
        return u;
    }

    private Object logIn(ShopServer.Req r) throws Exception {
        JSONObject u = byTel(r.p("Tel"));
        if (u == null || !u.getString("PassWord").equals(r.p("PassWord"))) {
            return new JSONObject().put("Result", "0");
        }
        return new JSONObject().put("Result", "1").put("userid", u.getString("userid"))
                .put("authtoken", u.getString("authtoken")).put("Msg", "");
    }

    /** Finds or makes the user of a QQ (5), WeChat (6) or Sina (8) sign; Type "1" until a phone is bound. */
    private Object thirdLogIn(ShopServer.Req r) throws Exception {
        String type = r.p("type");
        String sign = r.p("sign");
        if (!"5".equals(type) && !"6".equals(type) && !"8".equals(type) || sign == null || sign.isEmpty()
                || sign.equals("null")) {
            return new JSONObject().put("Result", "0");
        }
        JSONObject found = null;
        for (JSONObject u : shop.list("users")) {
            if (type.equals(u.optString("ThirdType")) && sign.equals(u.optString("Sign"))) {
                found = u;
            }
        }
        if (found == null) {
            found = newUser().put("ThirdType", type).put("Sign", sign).put("Type", "1");
            found.put("LoginName", "用户" + found.getString("userid"));
        }
        return new JSONObject().put("Result", "1").put("userid", found.getString("userid"))
                .put("authtoken", found.getString("authtoken")).put("Msg", "").put("Type", found.getString("Type"));
    }

    private Object getPwd(ShopServer.Req r) throws Exception {
        JSONObject u = byTel(r.p("Tel"));
        String password = r.p("PassWord");
        if (u == null || password == null || password.isEmpty()) {
            return new JSONObject().put("result", "1");
        }
        if (!takeCode(r.p("Tel"), r.p("VeryCode"))) {
            return new JSONObject().put("error", 4).put("msg", "验证码与手机号不对应");
        }
        u.put("PassWord", password);
        return new JSONObject().put("result", "0");
    }

    private Object getUserInfo(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        if (u == null) {
            return new JSONObject().put("error", 1);
        }
        return new JSONObject().put("OperatorName", u.getString("OperatorName")).put("LoginName", u.getString("LoginName"))
                .put("Icon", shop.pic(u.getString("Icon")));
    }

    private Object editUserInfo(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        String name = r.p("OperatorName");
        if (u == null || name == null || name.trim().isEmpty()) {
            return new JSONObject().put("error", 1);
        }
        u.put("OperatorName", name);
        return new JSONObject().put("error", 0);
    }

    private Object getOperatorImgUrl(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        if (u == null) {
            return new JSONObject().put("error", 1);
        }
        return new JSONObject().put("error", 0).put("Address", shop.baseUrl + "/InterFace/Members.aspx?mcode=UpOperatorImg&userid="
                + u.getString("userid") + "&authtoken=" + u.getString("authtoken"));
    }

    /** The multipart upload MineFrag.uploadFile sends: its part "img" becomes the user's new Icon. */
    private Object upOperatorImg(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"img\"");
        int start = part < 0 ? -1 : body.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : body.indexOf("\r\n--", start + 4);
        if (u == null || end <= start + 4) {
            return new JSONObject().put("error", 1);
        }
        int n = u.optInt("IconUploads") + 1;
        u.put("IconUploads", n).put("Icon", "/upload/avatar" + u.getString("userid") + "_" + n + ".png");
        shop.uploads.put(u.getString("Icon"), Arrays.copyOfRange(r.body, start + 4, end));
        return new JSONObject().put("error", 0).put("Icon", shop.pic(u.getString("Icon")));
    }

    private Object getAllMsg(ShopServer.Req r) throws Exception {
        if (shop.user(r.p("userid"), r.q("authtoken")) == null) {
            return new JSONObject().put("error", 1);
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : shop.list("messages")) {
            out.put(new JSONObject().put("Type", m.getInt("Type")).put("MessageID", m.getInt("MessageID"))
                    .put("Title", m.getString("Title")).put("Remark", m.getString("Remark"))
                    .put("Ctime", m.getString("Ctime")).put("img", shop.pic(m.getString("img"))));
        }
        return out;
    }

    private Object feedBack(ShopServer.Req r) throws Exception {
        String text = r.p("FeedBack");
        if (text == null || text.isEmpty()) {
            return new JSONObject().put("error", "1");
        }
        if (!shop.data.has("feedbacks")) {
            shop.data.put("feedbacks", new JSONArray());
        }
        shop.data.getJSONArray("feedbacks").put(text);
        return new JSONObject().put("error", "0");
    }

    /** Type-0 orders waiting for payment (Status 0), shipping (1, 2), receipt (3) and a comment (4, a line uncommented). */
    private Object getOrderNum(ShopServer.Req r) throws Exception {
        JSONObject u = shop.user(r.p("userid"), r.q("authtoken"));
        if (u == null) {
            return new JSONObject().put("error", 1);
        }
        int[] n = new int[4];
        for (JSONObject o : Shop.list(u, "orders")) {
            int status = o.getInt("Status");
            if (!o.getString("Type").equals("0")) {
                continue;
            }
            if (status == 0) {
                n[0]++;
            } else if (status == 1 || status == 2) {
                n[1]++;
            } else if (status == 3) {
                n[2]++;
            } else if (status == 4) {
                for (JSONObject line : Shop.list(o, "lines")) {
                    if (line.getInt("commented") == 0) {
                        n[3]++;
                        break;
                    }
                }
            }
        }
        return new JSONObject().put("PayNum", n[0]).put("SendNum", n[1]).put("ReceiveNum", n[2]).put("CommentNum", n[3]);
    }
}
