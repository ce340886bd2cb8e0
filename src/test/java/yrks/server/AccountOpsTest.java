/*
 * Exercises the account operations of the shop server over HTTP on the BaseInfo and Members paths:
 * verification codes, registration, login, password reset, token checks and third-party login.
 * Most tests get a code from GetVeryCode and pass it into a later request, so the order of calls
 * within a test matters. Result codes are compared as strings taken from the JSON answers.
 */
package yrks.server;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/** The rules the account operations keep: codes, passwords and tokens the server itself handed out. */
public class AccountOpsTest extends ServerCalls {
    /**
     * Query prefix shared by the base operations; the operation name is appended after mcode=.
     */
    private static final String BASE = "/InterFace/BaseInfo.aspx?mcode=";

    @Test
    public void aCodeRegistersOnlyItsOwnPhoneAndOnlyOnce() throws Exception {
        String code = json(server, BASE + "GetVeryCode&Tel=13900000001", "").getString("VeryCode");
        json(server, BASE + "GetVeryCode&Tel=13900000002", "");
        // A code issued for the phone ending 0001 is refused (5) for the phone ending 0002, even
        // though that phone has just been sent its own code.
        assertEquals("5", json(server, BASE + "RegTel&Tel=13900000002&VeryCode=" + code + "&PassWord=abcdefgh", "").getString("Result"));
        // A wrong code gets the same 5 on the right phone.
        assertEquals("5", json(server, BASE + "RegTel&Tel=13900000001&VeryCode=x" + code + "&PassWord=abcdefgh", "").getString("Result"));
        JSONObject reg = json(server, BASE + "RegTel&Tel=13900000001&VeryCode=" + code + "&PassWord=abcdefgh&CorID=1&qudao=1", "");
        // 4 is success here. The answer carries the new userid, which is compared with the LogIn
        // answer below.
        assertEquals("4", reg.getString("Result"));
        assertEquals("{\"result\":true}", post(server, BASE + "CheckTel&Tel=13900000001", ""));
        assertEquals(reg.getString("userid"), json(server, BASE + "LogIn&Tel=13900000001", "PassWord=abcdefgh").getString("userid"));
        // the phone is taken now, and the code was used up
        assertEquals("0", json(server, BASE + "RegTel&Tel=13900000001&VeryCode=" + code + "&PassWord=abcdefgh", "").getString("Result"));
        // 13800000000 is already registered in the seed, so a fresh code does not register it
        // again (0).
        String again = json(server, BASE + "GetVeryCode&Tel=13800000000", "").getString("VeryCode");
        assertEquals("0", json(server, BASE + "RegTel&Tel=13800000000&VeryCode=" + again + "&PassWord=abcdefgh", "").getString("Result"));
    }

    @Test
    public void aResetPasswordNeedsTheCodeAndReplacesTheOldOne() throws Exception {
        // The wrong password fails before the reset, so the later failure of 12345678 shows that
        // the reset replaced the old password.
        assertEquals("0", json(server, BASE + "LogIn&Tel=13800000000", "PassWord=wrongpass").getString("Result"));
        String code = json(server, BASE + "GetVeryCode&Tel=13800000000", "").getString("VeryCode");
        // A code that is not the one issued for this phone is refused with error 4.
        assertEquals("{\"error\":4,\"msg\":\"验证码与手机号不对应\"}",
                post(server, BASE + "GetPwd&Tel=13800000000&PassWord=newpass88&VeryCode=000000x", ""));
        assertEquals("{\"result\":\"0\"}", post(server, BASE + "GetPwd&Tel=13800000000&PassWord=newpass88&VeryCode=" + code, ""));
        assertEquals("0", json(server, BASE + "LogIn&Tel=13800000000", "PassWord=12345678").getString("Result"));
        assertEquals("1", json(server, BASE + "LogIn&Tel=13800000000", "PassWord=newpass88").getString("Result"));
    }

    @Test
    public void userOperationsAnswerOnlyTheTokenHandedOut() throws Exception {
        String[] ops = {"/InterFace/Members.aspx?mcode=GetUserInfo", "/InterFace/Members.aspx?mcode=EditUserInfo&OperatorName=abcd",
                "/InterFace/Order.aspx?mcode=GetOrderNum", "/InterFace/Message.aspx?mcode=GetAllMsg",
                "/InterFace/Members.aspx?mcode=getOperatorImgUrl"};
        for (String op : ops) {
            // The token in the query belongs to another user; it wins over the matching token in
            // the body, so every operation refuses.
            assertEquals(op, "{\"error\":1}", post(server, op + "&userid=1001&authtoken=tok1002", "authtoken=tok1001"));
            // The literal string null in userid and authtoken is refused as well.
            assertEquals(op, "{\"error\":1}", post(server, op + "&userid=null&authtoken=null", ""));
        }
        // With the right token the counts come back, one order in each state for the seed data.
        assertEquals("{\"PayNum\":1,\"SendNum\":1,\"ReceiveNum\":1,\"CommentNum\":1}",
                post(server, "/InterFace/Order.aspx?authtoken=tok1001&userid=1001&mcode=GetOrderNum", ""));
    }

    @Test
    public void aThirdPartyUserKeepsItsAccountAndBindsAPhoneOnce() throws Exception {
        // Mcode with a capital M is accepted as well; Type 1 marks an account created by this
        // login.
        JSONObject first = json(server, BASE.replace("mcode", "Mcode") + "ThirdLogIn&phonemodel=Pixel 7&systems=15&type=6&types=1&sign=wx42",
                "");
        assertEquals("1", first.getString("Type"));
        String reg = "/InterFace/Members.aspx?authtoken=%s&userid=" + first.getString("userid")
                + "&mcode=ThirdFinshReg&Tel=13900000003&VeryCode=%s&PassWord=abcdefgh&imei=null";
        String code = json(server, BASE + "GetVeryCode&Tel=13900000003", "").getString("VeryCode");
        // Another user's token cannot finish this account's registration.
        assertEquals("0", json(server, String.format(reg, "tok1001", code), "").getString("Result"));
        assertEquals("4", json(server, String.format(reg, first.getString("authtoken"), code), "").getString("Result"));
        JSONObject again = json(server, BASE + "ThirdLogIn&type=6&types=1&sign=wx42", "");
        assertEquals(first.getString("userid"), again.getString("userid"));
        // A second login with the same sign returns the same userid, now with Type 0.
        assertEquals("0", again.getString("Type"));
        assertEquals(first.getString("userid"), json(server, BASE + "LogIn&Tel=13900000003", "PassWord=abcdefgh").getString("userid"));
        // A sign of the string null gets Result 0 and no account.
        assertEquals("{\"Result\":\"0\"}", post(server, BASE + "ThirdLogIn&type=6&types=1&sign=null", ""));
    }

    @Test
    public void aPhoneGetsFiveCodesADay() throws Exception {
        // Requests exactly CODES_PER_DAY codes for one phone; the next request is refused with
        // error 2.
        for (int i = 0; i < AccountOps.CODES_PER_DAY; i++) {
            json(server, BASE + "GetVeryCode&Tel=13900000004", "").getString("VeryCode");
        }
        assertEquals("{\"error\":2}", post(server, BASE + "GetVeryCode&Tel=13900000004", ""));
    }
}
