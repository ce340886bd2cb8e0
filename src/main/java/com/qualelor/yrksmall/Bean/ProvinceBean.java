/*
 * Holds a province or city id and its display name, set once in the constructor and only read back
 * through the two getters.
 */
package com.qualelor.yrksmall.Bean;

/**
 * A province or city row (id and name).
 */
public class ProvinceBean {

    private String provinceId;
    private String provinceName;

    public ProvinceBean(String provinceId, String provinceName) {
        this.provinceId = provinceId;
        this.provinceName = provinceName;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
