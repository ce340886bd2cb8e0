/*
 * Tests the address editor in both its modes. Adding fills the region through ProvinceChoose, the
 * detail fields by hand, and checks the server's stored address and the result code. Editing is
 * started with the extras of an existing address and checks how that address is split into region
 * and detail. The region is shown without spaces and is always the first part of the address saved
 * to the server.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yrks.server.ShopState;

/** Adding an address with the province and city picker, as ShoppingAddress's 新增 opens the editor; and
 *  editing one, as its edit button does. */
@RunWith(RobolectricTestRunner.class)
public class EditAddressTest extends TestApp {

    @Before
    public void setUp() throws Exception {
        TestApp.logIn();
    }

    @Test
    public void addsAnAddressPickedFromProvinceAndCity() throws Exception {
        EditAddress edit = TestApp.launch(EditAddress.class, new Intent());
        edit.findViewById(R.id.province).performClick();
        // The region field starts ProvinceChoose for a result.
        Intent pick = TestApp.next(edit);
        ProvinceChoose chooser = TestApp.launch(pick);
        TestApp.waitForText(chooser, "山东省");
        ListView provinces = (ListView) chooser.findViewById(R.id.provincelist);
        // Item 0 of the province list is the province the wait above looked for.
        shadowOf(provinces).performItemClick(0);
        TestApp.waitForText(chooser, "青岛市");
        ViewGroup lists = (ViewGroup) chooser.findViewById(R.id.provincelist_container);
        // The city list is appended as the last child of the container, and item 1 is the city
        // that was waited for.
        shadowOf((ListView) lists.getChildAt(lists.getChildCount() - 1)).performItemClick(1);
        // The picker joins the names with a trailing space each, and the editor receives them
        // without spaces.
        assertEquals("山东省 青岛市 ", ((TextView) chooser.findViewById(R.id.choose)).getText().toString());
        // Robolectric does not deliver the result, so the picker's result is passed to the editor
        // by hand.
        shadowOf(edit).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("山东省青岛市", ((TextView) edit.findViewById(R.id.province)).getText().toString());

        ((EditText) edit.findViewById(R.id.name_et)).setText("李四");
        ((EditText) edit.findViewById(R.id.num_et)).setText("13900000000");
        ((EditText) edit.findViewById(R.id.detailed_et)).setText("市南区香港中路8号A&B座");
        edit.findViewById(R.id.submit_address).performClick();
        TestApp.settle(1000);
        // After a successful add the editor sets result code 199.
        assertEquals(199, shadowOf(edit).getResultCode());
        // Index 1 because the user already has one address at index 0.
        JSONObject added = ShopState.user(server, TestApp.USERID).getJSONArray("addresses").getJSONObject(1);
        assertEquals("山东省青岛市市南区香港中路8号A&B座", added.getString("Address"));
        // The chosen city's id is stored along with the address text.
        assertEquals(3702, added.getInt("CityID"));
        // A new address is not the default one.
        assertEquals(0, added.getInt("IsDefault"));
    }

    @Test
    public void editsAnAddressThatIsOnlyItsRegion() throws Exception {
        JSONArray addresses = ShopState.user(server, TestApp.USERID).getJSONArray("addresses");
        // Makes the stored address exactly its region, which the editor must not repeat in the
        // detail field.
        addresses.getJSONObject(0).put("Address", "山东省济南市");
        EditAddress edit = TestApp.launch(EditAddress.class, new Intent().putExtra("FLAG", true).putExtra("addressID", "1")
                .putExtra("name", "张三").putExtra("num", "13800000000").putExtra("address", "山东省济南市")
                .putExtra("provinceId", "37").putExtra("cityId", "3701"));
        TestApp.waitForText(edit, "山东省济南市");
        // An address that is only its region leaves the detail field empty.
        assertEquals("", ((EditText) edit.findViewById(R.id.detailed_et)).getText().toString());
        ((EditText) edit.findViewById(R.id.detailed_et)).setText("历下区泉城路2号 1+1便利店");
        edit.findViewById(R.id.submit_address).performClick();
        TestApp.settle(1000);
        assertTrue(edit.isFinishing());
        // The saved address is the region followed by the new detail text.
        assertEquals("山东省济南市历下区泉城路2号 1+1便利店", addresses.getJSONObject(0).getString("Address"));

        EditAddress other = TestApp.launch(EditAddress.class, new Intent().putExtra("FLAG", true).putExtra("addressID", "1")
                .putExtra("name", "张三").putExtra("num", "13800000000").putExtra("address", "历下区泉城路1号")
                .putExtra("provinceId", "37").putExtra("cityId", "3701"));   // an address without its region
        TestApp.waitForText(other, "山东省济南市");
        assertEquals("历下区泉城路1号", ((EditText) other.findViewById(R.id.detailed_et)).getText().toString());
    }
}
