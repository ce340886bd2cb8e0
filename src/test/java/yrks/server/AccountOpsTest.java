package yrks.server;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The rules the account operations keep: codes, passwords and tokens the server itself handed out. */
public class AccountOpsTest {
    private static final String BASE = "/InterFace/BaseInfo.aspx?mcode=";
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
    public void aCodeRegistersOnlyItsOwnPhoneAndOnlyOnce() throws Exception {
        String code = json(BASE + "GetVeryCode&Tel=13900000001", "").getString("VeryCode");
        json(BASE + "GetVeryCode&Tel=13900000002", "");
        assertEquals("5", json(BASE + "RegTel&Tel=13900000002&VeryCode=" + code + "&PassWord=abcdefgh", "").getString("Result"));
        assertEquals("5", json(BASE + "RegTel&Tel=13900000001&VeryCode=x" + code + "&PassWord=abcdefgh", "").getString("Result"));
        JSONObject reg = json(BASE + "RegTel&Tel=13900000001&VeryCode=" + code + "&PassWord=abcdefgh&CorID=1&qudao=1", "");
        assertEquals("4", reg.getString("Result"));
        assertEquals("{\"result\":true}", post(BASE + "CheckTel&Tel=13900000001", ""));
        assertEquals(reg.getString("userid"), json(BASE + "LogIn&Tel=13900000001", "PassWord=abcdefgh").getString("userid"));
        // the phone is taken now, and the code was used up
        assertEquals("0", json(BASE + "RegTel&Tel=13900000001&VeryCode=" + code + "&PassWord=abcdefgh", "").getString("Result"));
        String again = json(BASE + "GetVeryCode&Tel=13800000000", "").getString("VeryCode");
        assertEquals("0", json(BASE + "RegTel&Tel=13800000000&VeryCode=" + again + "&PassWord=abcdefgh", "").getString("Result"));
    }

    @Test
    public void aResetPasswordNeedsTheCodeAndReplacesTheOldOne() throws Exception {
        assertEquals("0", json(BASE + "LogIn&Tel=13800000000", "PassWord=wrongpass").getString("Result"));
        String code = json(BASE + "GetVeryCode&Tel=13800000000", "").getString("VeryCode");
        assertEquals("{\"error\":4,\"msg\":\"验证码与手机号不对应\"}",
                post(BASE + "GetPwd&Tel=13800000000&PassWord=newpass88&VeryCode=000000x", ""));
        assertEquals("{\"result\":\"0\"}", post(BASE + "GetPwd&Tel=13800000000&PassWord=newpass88&VeryCode=" + code, ""));
        assertEquals("0", json(BASE + "LogIn&Tel=13800000000", "PassWord=12345678").getString("Result"));
        assertEquals("1", json(BASE + "LogIn&Tel=13800000000", "PassWord=newpass88").getString("Result"));
    }

    @Test
    public void userOperationsAnswerOnlyTheTokenHandedOut() throws Exception {
        String[] ops = {"/InterFace/Members.aspx?mcode=GetUserInfo", "/InterFace/Members.aspx?mcode=EditUserInfo&OperatorName=abcd",
                "/InterFace/Order.aspx?mcode=GetOrderNum", "/InterFace/Message.aspx?mcode=GetAllMsg",
                "/InterFace/Members.aspx?mcode=getOperatorImgUrl"};
        for (String op : ops) {
            assertEquals(op, "{\"error\":1}", post(op + "&userid=1001&authtoken=tok1002", "authtoken=tok1001"));
            assertEquals(op, "{\"error\":1}", post(op + "&userid=null&authtoken=null", ""));
        }
        assertEquals("{\"PayNum\":1,\"SendNum\":1,\"ReceiveNum\":1,\"CommentNum\":1}",
                post("/InterFace/Order.aspx?authtoken=tok1001&userid=1001&mcode=GetOrderNum", ""));
    }

    @Test
    public void aThirdPartyUserKeepsItsAccountAndBindsAPhoneOnce() throws Exception {
        JSONObject first = json(BASE.replace("mcode", "Mcode") + "ThirdLogIn&phonemodel=Pixel 7&systems=15&type=6&types=1&sign=wx42", "");
        assertEquals("1", first.getString("Type"));
        String reg = "/InterFace/Members.aspx?authtoken=%s&userid=" + first.getString("userid")
                + "&mcode=ThirdFinshReg&Tel=13900000003&VeryCode=%s&PassWord=abcdefgh&imei=null";
        String code = json(BASE + "GetVeryCode&Tel=13900000003", "").getString("VeryCode");
        assertEquals("0", json(String.format(reg, "tok1001", code), "").getString("Result"));
        assertEquals("4", json(String.format(reg, first.getString("authtoken"), code), "").getString("Result"));
        JSONObject again = json(BASE + "ThirdLogIn&type=6&types=1&sign=wx42", "");
        assertEquals(first.getString("userid"), again.getString("userid"));
        assertEquals("0", again.getString("Type"));
        assertEquals(first.getString("userid"), json(BASE + "LogIn&Tel=13900000003", "PassWord=abcdefgh").getString("userid"));
        assertEquals("{\"Result\":\"0\"}", post(BASE + "ThirdLogIn&type=6&types=1&sign=null", ""));
    }

    @Test
    public void aPhoneGetsFiveCodesADay() throws Exception {
        for (int i = 0; i < AccountOps.CODES_PER_DAY; i++) {
            json(BASE + "GetVeryCode&Tel=13900000004", "").getString("VeryCode");
        }
        assertEquals("{\"error\":2}", post(BASE + "GetVeryCode&Tel=13900000004", ""));
    }

    private JSONObject json(String path, String form) throws Exception {
        return new JSONObject(post(path, form));
    }

    private String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path.replace(" ", "%20")).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}
