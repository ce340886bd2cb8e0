/*
 * Builds the name/value parameter lists for server calls, one method per call, and each method
 * returns a new ArrayList; no request is made here. The mcode pair names the server operation, and
 * the other pairs are its arguments in the order they are added. Several methods return a list
 * whose only pair is mcode=GetVeryCode, the same operation that GetEnterNum requests. GetUsrOrder
 * returns mcode=GetProductCata, like GetGoodsCategroy.
 */
package com.qualelor.yrksmall;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用于归类所有接口
 */
public class InterfaceCategory {

    /**
     * 获取手机验证码
     */
    public List<NameValuePair> GetEnterNum(String tel) {
        // Tel is added as given, with no format check here.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mcode", "GetVeryCode"));
        params.add(new BasicNameValuePair("Tel", tel));

        return params;
    }

    /**
     * 注册预判 检测手机号是否已注册
     * @param tel 手机号
     */
    public List<NameValuePair> RegistState(String tel) {
        // Same shape as GetEnterNum, differing only in the mcode value CheckTel.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mcode", "CheckTel"));
        params.add(new BasicNameValuePair("Tel", tel));

        return params;
    }

    /**
     * 以手机号方式注册
     */
    public List<NameValuePair> Regist(String tel,String VeryCode,String PassWord) {
        // Six pairs go out: the operation RegTel, the phone, the code and password entered, CorID,
        // and qudao fixed at 1.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mcode", "RegTel"));
        params.add(new BasicNameValuePair("Tel", tel));
        params.add(new BasicNameValuePair("VeryCode", VeryCode));
        params.add(new BasicNameValuePair("PassWord", PassWord));
        params.add(new BasicNameValuePair("CorID", "1")); //固定CorID为1
        params.add(new BasicNameValuePair("qudao", "1"));
        return params;
    }

    /**
     * 登录
     */
    public List<NameValuePair> Login(String tel,String pwd) {
        // Three pairs: LogIn, plus the phone and password under the keys Tel and PassWord, the
        // same keys that Regist uses.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mcode", "LogIn"));
        params.add(new BasicNameValuePair("Tel", tel));
        params.add(new BasicNameValuePair("PassWord", pwd));

        return params;
    }

    /**
     * 设置用户信息
     * @param operatorname 姓名
     * @param height      身高
     * @param pro          省份id
     * @param city         城市id
     * @param illhistory   疾病史
     * @param sex          性别
     */
    public List<NameValuePair> SetUserMsg(String userid,String pwd,
                                          String operatorname,
                                          String height,String birth,String pro,String city,
                                          String illhistory,String sex) {
        // Adds 13 pairs: a fixed authtoken string, userid, mcode UpdateUserInfo, callback, then
        // the profile fields and CorID 1. The height argument is sent under the key Tall and birth
        // under Birthday.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("authtoken","YOUR_AUTH_TOKEN"));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("mcode", "UpdateUserInfo"));
        params.add(new BasicNameValuePair("callback", ""));

        params.add(new BasicNameValuePair("PassWord", pwd));
        params.add(new BasicNameValuePair("OperatorName", operatorname));
        params.add(new BasicNameValuePair("Tall", height));
        params.add(new BasicNameValuePair("Birthday", birth));
        params.add(new BasicNameValuePair("Province", pro));
        params.add(new BasicNameValuePair("City", city));
        params.add(new BasicNameValuePair("IllHistory", illhistory));
        params.add(new BasicNameValuePair("sex", sex));
        params.add(new BasicNameValuePair("CorID", "1"));

        return params;
    }

    /**
     * 查询用户信息
     */
    public List<NameValuePair> GetUserMsg(String userid) {
        // Reads back the profile with the same fixed authtoken string as SetUserMsg, the userid
        // and mcode GetUserInfo.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("authtoken","YOUR_AUTH_TOKEN"));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("mcode", "GetUserInfo"));

        return params;
    }

    /**
     * 获取省份
     */
    public List<NameValuePair> GetPro() {
        // Takes no arguments and returns only mcode=GetVeryCode.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mcode", "GetVeryCode"));

        return params;
    }

    /**
     * 获取城市
     */
    public List<NameValuePair> GetCity() {
        // Identical to GetPro: a single GetVeryCode pair.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mcode", "GetVeryCode"));

        return params;
    }

    /**
     * 验证问题找回密码
     */
    public List<NameValuePair> FindPassword() {
        // Takes no question or answer; returns the single GetVeryCode pair.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mcode", "GetVeryCode"));

        return params;
    }

    /**
     * 获取版本号
     */
    public List<NameValuePair> GetVersionNum() {
        // Returns the single GetVeryCode pair, the same as GetPro.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mcode", "GetVeryCode"));

        return params;
    }

    /**
     * 获取商品分类
     */
    public List<NameValuePair> GetGoodsCategroy() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A single pair asking for the product categories; GetUsrOrder returns an equal list.
        params.add(new BasicNameValuePair("mcode", "GetProductCata"));

        return params;
    }

    /**
     * 获取相应分类下的商品信息
     */
    public List<NameValuePair> GetGoodsMsg() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // No category argument is taken; returns the single GetVeryCode pair.
        params.add(new BasicNameValuePair("mcode", "GetVeryCode"));

        return params;
    }

    /**
     * 获取用户订单信息列表
     */
    public List<NameValuePair> GetUsrOrder() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mcode", "GetProductCata"));

        return params;
    }

    /**
     * 提交订单
     */
    public List<NameValuePair> SubmitOrder() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Takes no order data and returns the single GetVeryCode pair.
        params.add(new BasicNameValuePair("mcode", "GetVeryCode"));

        return params;
    }

    /**
     * 获取购物车信息
     */
    public List<NameValuePair> GetShoppingCart(String userid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The cart request carries the fixed authtoken string, GetShopCart and userid, in that
        // order.
        params.add(new BasicNameValuePair("authtoken","YOUR_AUTH_TOKEN"));
        params.add(new BasicNameValuePair("mcode", "GetShopCart"));
        params.add(new BasicNameValuePair("userid", userid));

        return params;
    }
}
