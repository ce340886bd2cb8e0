/*
 * Manages the logged-in user's addresses in pick mode: a second address is added to the server
 * state, then the test moves the default to it and back, deletes the first, opens the edit screen
 * for the one left, and picks it as SubmitOrder would receive it.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import yrks.server.ShopState;

/** Picking and managing the shipping addresses, as SubmitOrder's address block opens the list. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingAddressTest extends TestApp {

    @Before
    public void setUp() throws Exception {
        TestApp.logIn();
    }

    @Test
    public void setsTheDefaultDeletesEditsAndPicksAnAddress() throws Exception {
        // This array is the server's live address list, so later assertions read the server's
        // changes straight from it.
        JSONArray addresses = ShopState.user(server, TestApp.USERID).getJSONArray("addresses");
        addresses.put(new JSONObject("{\"ID\":7,\"LinkMan\":\"李四\",\"LinkTel\":\"13900000000\",\"ProvinceID\":37,"
                + "\"CityID\":3702,\"Address\":\"山东省青岛市市南区香港中路8号\",\"CTime\":\"2016-02-01 10:00:00\",\"Status\":\"1\",\"IsDefault\":0}"));
        // CLICK_TYPE 1 is what SubmitOrder sends when its address block is tapped, which makes a
        // row tap return the address.
        ShoppingAddress list = TestApp.launch(ShoppingAddress.class, new Intent().putExtra("CLICK_TYPE", 1));
        TestApp.waitForText(list, "李四");
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.addresscontainer);
        // The first address starts as the default, shown by its checked box.
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.checked_address)).isChecked());

        // Checking the second row's box makes ID 7 the default on the server, which clears the
        // flag on the first.
        rows.getChildAt(1).findViewById(R.id.checked_address).performClick();
        TestApp.settle(1000);
        assertEquals("设置默认地址成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, addresses.getJSONObject(1).getInt("IsDefault"));
        assertEquals(0, addresses.getJSONObject(0).getInt("IsDefault"));
        rows.getChildAt(0).findViewById(R.id.checked_address).performClick();     // and back to the first
        TestApp.settle(1000);
        assertEquals(1, addresses.getJSONObject(0).getInt("IsDefault"));
        assertEquals(0, addresses.getJSONObject(1).getInt("IsDefault"));

        // Delete goes through a confirm dialog; after its positive button the first address is
        // gone from both the screen and the server, leaving ID 7.
        rows.getChildAt(0).findViewById(R.id.del_address).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle(1000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getChildCount());
        assertEquals(1, addresses.length());

        rows.getChildAt(0).findViewById(R.id.edit_address).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditAddress.class.getName(), edit.getComponent().getClassName());
        // The address ID travels as a string extra even though the server stores it as a number.
        assertEquals("7", edit.getStringExtra("addressID"));

        rows.getChildAt(0).findViewById(R.id.address_ll).performClick();
        // A row tap in pick mode finishes with result code 998 and the address fields, the code
        // SubmitOrder's address pick is fed with.
        assertEquals(998, shadowOf(list).getResultCode());
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals("李四", picked.getStringExtra("name"));
        assertEquals("3702", picked.getStringExtra("cityId"));
        assertEquals("山东省青岛市市南区香港中路8号", picked.getStringExtra("address"));
        assertTrue(list.isFinishing());
    }
}
