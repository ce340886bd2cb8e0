/*
 * Plain holder for one cart row, with a getter and setter for each column. Every column except id
 * is kept as a String, so price and quantity must be parsed before any arithmetic.
 */
package com.qualelor.yrksmall.Bean;

/**
 * One product in the local cart (database "DBGoodsDetails"). Columns are named after the fields;
 * id is the auto-increment key.
 */
public class DBGoodsDetails {

    /**
     * Has a getter but no setter, so this class's methods cannot set it.
     */
    private int id;
    private String productID;
    private String productName;
    /**
     * Stored as text, so it must be parsed before summing a cart total.
     */
    private String price;
    private String size;
    private String mainPic;
    private String actDeatilID;
    private String unitDes;
    private String corID;

    public int getId() {
        return id;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /** Quantity as integer text. */
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMainPic() {
        return mainPic;
    }

    public void setMainPic(String mainPic) {
        this.mainPic = mainPic;
    }

    public String getActDeatilID() {
        return actDeatilID;
    }

    public void setActDeatilID(String actDeatilID) {
        this.actDeatilID = actDeatilID;
    }

    public String getUnitDes() {
        return unitDes;
    }

    public void setUnitDes(String unitDes) {
        this.unitDes = unitDes;
    }

    public String getCorID() {
        return corID;
    }

    public void setCorID(String corID) {
        this.corID = corID;
    }
}
