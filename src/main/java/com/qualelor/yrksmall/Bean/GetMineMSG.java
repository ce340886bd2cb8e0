/*
 * Carries thirty String fields, all filled at once by the only constructor and afterwards replaced
 * or read one at a time through a setter and getter per field. No value is parsed or checked.
 * Date-like fields such as CreateDate and Birthday stay text, Tall is text as well, and null is
 * stored just as given.
 */
package com.qualelor.yrksmall.Bean;

/**
 * There is no no-argument constructor, so every instance starts from the thirty-value constructor
 * and has all fields set.
 */
public class GetMineMSG {
    /**
     * Most fields start with a capital letter, while qq, msn, qudao and sex do not. The accessor
     * names are camel case either way, for example getOperatorID and getQq.
     */
    private String OperatorID;
    private String LoginName;
    private String OperatorName;
    private String PhoneNum;
    private String MobilePhoneNum;
    private String Department;
    private String OperatorEmail;
    private String OperatorStatus;
    private String StatusUpdateDate;
    private String LastAccessDate;
    private String CreateDate;
    private String PassWord;
    private String OperatorType;
    private String CorID;
    private String WebSite;
    private String CompanyType;
    private String IDCard;
    private String qq;
    private String msn;
    private String Address;
    private String Tall;
    private String Birthday;
    private String Province;
    private String ProvinceName;
    private String City;
    private String CityName;
    private String IllHistory;
    private String qudao;
    private String sex;
    private String ImageInfo;

    /**
     * Arguments are positional and all of type String, so swapping two of them still compiles and
     * silently stores each value in the other's field. Callers must follow this exact order, which
     * matches the field order above.
     */
    public GetMineMSG(String operatorID, String loginName, String operatorName, String phoneNum, String mobilePhoneNum, String department, String operatorEmail, String operatorStatus, String statusUpdateDate, String lastAccessDate, String createDate, String passWord, String operatorType, String corID, String webSite, String companyType, String IDCard, String qq, String msn, String address, String tall, String birthday, String province, String provinceName, String city, String cityName, String illHistory, String qudao, String sex, String imageInfo) {
        // A field whose name differs from its parameter only in the case of the first letter is
        // assigned without this., since the parameter does not hide it.
        OperatorID = operatorID;
        LoginName = loginName;
        OperatorName = operatorName;
        PhoneNum = phoneNum;
        MobilePhoneNum = mobilePhoneNum;
        Department = department;
        OperatorEmail = operatorEmail;
        OperatorStatus = operatorStatus;
        StatusUpdateDate = statusUpdateDate;
        LastAccessDate = lastAccessDate;
        CreateDate = createDate;
        PassWord = passWord;
        OperatorType = operatorType;
        CorID = corID;
        WebSite = webSite;
        CompanyType = companyType;
        // IDCard, qq, msn, qudao and sex share their parameter's exact name, so this. is required.
        // Without it the parameter would be assigned to itself and the field would stay null.
        this.IDCard = IDCard;
        this.qq = qq;
        this.msn = msn;
        Address = address;
        Tall = tall;
        Birthday = birthday;
        Province = province;
        ProvinceName = provinceName;
        City = city;
        CityName = cityName;
        IllHistory = illHistory;
        this.qudao = qudao;
        this.sex = sex;
        ImageInfo = imageInfo;
    }

    /**
     * Each setter replaces exactly one field and checks nothing, so null or empty text is
     * accepted.
     */
    public void setOperatorID(String operatorID) {
        OperatorID = operatorID;
    }

    public void setLoginName(String loginName) {
        LoginName = loginName;
    }

    public void setOperatorName(String operatorName) {
        OperatorName = operatorName;
    }

    public void setPhoneNum(String phoneNum) {
        PhoneNum = phoneNum;
    }

    public void setMobilePhoneNum(String mobilePhoneNum) {
        MobilePhoneNum = mobilePhoneNum;
    }

    public void setDepartment(String department) {
        Department = department;
    }

    public void setOperatorEmail(String operatorEmail) {
        OperatorEmail = operatorEmail;
    }

    public void setOperatorStatus(String operatorStatus) {
        OperatorStatus = operatorStatus;
    }

    public void setStatusUpdateDate(String statusUpdateDate) {
        StatusUpdateDate = statusUpdateDate;
    }

    public void setLastAccessDate(String lastAccessDate) {
        LastAccessDate = lastAccessDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public void setPassWord(String passWord) {
        PassWord = passWord;
    }

    public void setOperatorType(String operatorType) {
        OperatorType = operatorType;
    }

    public void setCorID(String corID) {
        CorID = corID;
    }

    public void setWebSite(String webSite) {
        WebSite = webSite;
    }

    public void setCompanyType(String companyType) {
        CompanyType = companyType;
    }

    /**
     * As in the constructor, this. is needed here because the parameter has the field's exact
     * name.
     */
    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setMsn(String msn) {
        this.msn = msn;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setTall(String tall) {
        Tall = tall;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    /**
     * Province and City are separate fields from ProvinceName and CityName, so setting one never
     * updates its partner.
     */
    public void setProvince(String province) {
        Province = province;
    }

    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
    }

    public void setCity(String city) {
        City = city;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public void setIllHistory(String illHistory) {
        IllHistory = illHistory;
    }

    public void setQudao(String qudao) {
        this.qudao = qudao;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setImageInfo(String imageInfo) {
        ImageInfo = imageInfo;
    }

    /**
     * Getters return the stored reference as is, which is null only when null was passed in.
     */
    public String getOperatorID() {
        return OperatorID;
    }

    public String getLoginName() {
        return LoginName;
    }

    public String getOperatorName() {
        return OperatorName;
    }

    public String getPhoneNum() {
        return PhoneNum;
    }

    public String getMobilePhoneNum() {
        return MobilePhoneNum;
    }

    public String getDepartment() {
        return Department;
    }

    public String getOperatorEmail() {
        return OperatorEmail;
    }

    public String getOperatorStatus() {
        return OperatorStatus;
    }

    public String getStatusUpdateDate() {
        return StatusUpdateDate;
    }

    public String getLastAccessDate() {
        return LastAccessDate;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public String getPassWord() {
        return PassWord;
    }

    public String getOperatorType() {
        return OperatorType;
    }

    public String getCorID() {
        return CorID;
    }

    public String getWebSite() {
        return WebSite;
    }

    public String getCompanyType() {
        return CompanyType;
    }

    public String getIDCard() {
        return IDCard;
    }

    public String getQq() {
        return qq;
    }

    public String getMsn() {
        return msn;
    }

    public String getAddress() {
        return Address;
    }

    public String getTall() {
        return Tall;
    }

    public String getBirthday() {
        return Birthday;
    }

    public String getProvince() {
        return Province;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public String getCity() {
        return City;
    }

    public String getCityName() {
        return CityName;
    }

    public String getIllHistory() {
        return IllHistory;
    }

    public String getQudao() {
        return qudao;
    }

    public String getSex() {
        return sex;
    }

    /**
     * The class defines no equals, hashCode or toString. Two instances holding the same values are
     * therefore unequal under equals and print in the default Object form.
     */
    public String getImageInfo() {
        return ImageInfo;
    }
}
