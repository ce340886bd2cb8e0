/*
 * Tests the coupon list as Mine's coupon row opens it, logged in by setUp. Each tab label carries
 * a count, and both tabs reuse one row container. The usable tab's rows hide their checkbox, and
 * the unusable tab then shows its own two coupons.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My coupons, as Mine's coupon row opens them (no extras): the usable and the unusable tab. */
@RunWith(RobolectricTestRunner.class)
public class DiscountCouponTest extends TestApp {

    @Before
    public void setUp() throws Exception {
        TestApp.logIn();
    }

    @Test
    public void listsUsableAndUnusableCoupons() throws Exception {
        DiscountCoupon coupons = TestApp.launch(DiscountCoupon.class, new Intent());
        // Waits for the second tab label, then checks the first label and the text of a usable
        // coupon.
        String shown = TestApp.waitForText(coupons, "不可用（2）");
        assertTrue(shown, shown.contains("可用（2）") && shown.contains("满100减10") && shown.contains("¥5.00")
                && shown.contains("有效期至：2030-12-31"));
        ViewGroup rows = (ViewGroup) coupons.findViewById(R.id.container);
        assertEquals(2, rows.getChildCount());
        // With no extras the screen is only listing, so the rows' checkbox is not shown.
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.checkbox).getVisibility());

        coupons.findViewById(R.id.no).performClick();
        shown = TestApp.waitForText(coupons, "2016-03-31");
        assertTrue(shown, shown.contains("优惠券3") && shown.contains("优惠券4"));
        // The unusable coupons replace the usable rows in the same container.
        assertEquals(2, rows.getChildCount());
    }
}
