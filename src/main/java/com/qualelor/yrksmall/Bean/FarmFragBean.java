/*
 * Plain holder for one operator record: seven String fields with a getter and setter each, no
 * checks and only the implicit default constructor. The fields match the keys FarmFrag reads from
 * each response object. FarmFrag reads CorID and CorType as ints there, while this class keeps
 * every value as a String.
 */
package com.qualelor.yrksmall.Bean;

public class FarmFragBean {
    private String corID;//	经营者ID
    private String corName;//经销商名字
    private String mainPic;//首页推荐图片
    private String otherPic;//其他图片
    private String remark;//经营者描述
    private String httpUrl;//图片默认地址
    private String corType;//	经营者类型

    public String getCorID() {
        return corID;
    }

    public void setCorID(String corID) {
        this.corID = corID;
    }

    public String getCorName() {
        return corName;
    }

    public void setCorName(String corName) {
        this.corName = corName;
    }

    public String getMainPic() {
        return mainPic;
    }

    public void setMainPic(String mainPic) {
        this.mainPic = mainPic;
    }

    public String getOtherPic() {
        return otherPic;
    }

    public void setOtherPic(String otherPic) {
        this.otherPic = otherPic;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getCorType() {
        return corType;
    }

    public void setCorType(String corType) {
        this.corType = corType;
    }
}
