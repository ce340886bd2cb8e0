/*
 * Wraps one Bitmap, passed to the constructor or setGc and returned unchanged by getGc.
 */
package com.qualelor.yrksmall.Bean;

import android.graphics.Bitmap;

public class GuangchangBean {
    private Bitmap gc;

    public GuangchangBean(Bitmap gc) {
        this.gc = gc;
    }

    public void setGc(Bitmap gc) {
        this.gc = gc;
    }

    public Bitmap getGc() {
        return gc;
    }
}
