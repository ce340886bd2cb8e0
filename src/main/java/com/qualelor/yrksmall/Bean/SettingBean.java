/*
 * Holds two Drawables, icon and enter, and a desc string. They are filled either by the
 * three-argument constructor or, after the no-argument one, by the setters.
 */
package com.qualelor.yrksmall.Bean;

import android.graphics.drawable.Drawable;

public class SettingBean {
    private Drawable icon;
    private String desc;
    private Drawable enter;

    public Drawable getIcon() {
        return icon;
    }

    public String getDesc() {
        return desc;
    }

    public Drawable getEnter() {
        return enter;
    }

    public SettingBean(Drawable icon, String desc, Drawable enter) {
        this.icon = icon;
        this.desc = desc;
        this.enter = enter;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEnter(Drawable enter) {
        this.enter = enter;
    }

    /**
     * Leaves all three fields null until the setters run.
     */
    public SettingBean() {
    }
}
