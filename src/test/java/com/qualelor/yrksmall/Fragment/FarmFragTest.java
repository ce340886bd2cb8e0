/*
 * Checks the farm tab of Index against the shop server inherited from TestApp. It covers the list
 * of bases and farmers, the radio filter between them, a farmer's card opening that farmer's page,
 * and two failure paths. setUp opens Index, taps the farm tab's click layer and waits for a text
 * of the loaded tab, so every test starts on a farm list that is already drawn.
 */
package com.qualelor.yrksmall.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.qualelor.yrksmall.Activity.Act.ActivityDetails;
import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import yrks.server.ShopState;

/** The farm tab with its filter and a farmer's page from its card. */
@RunWith(RobolectricTestRunner.class)
public class FarmFragTest extends TestApp {
    private Activity index;

    @Before
    public void setUp() throws Exception {
        index = TestApp.launch(Index.class, new Intent());
        index.findViewById(R.id.button3).performClick(); // the click layer over the tab R.id.msg
        TestApp.waitForText(index, "勤劳的新农人");
    }

    @Test
    public void theFarmTabListsBasesAndFarmersAndFiltersThem() throws Exception {
        // The texts of one card appear joined by " | ", as its name, its kind and its remark.
        String shown = TestApp.shown(index);
        assertTrue(shown, shown.contains("泉城有机农场 | 基地 | 济南南部山区的有机农场") && shown.contains("王大叔 | 星农人"));
        // The farmer button keeps only farmers, so a base's name must vanish. The farm button then
        // keeps only bases.
        index.findViewById(R.id.farmer_radiobtn).performClick();
        TestApp.idle();
        shown = TestApp.shown(index);
        assertTrue(shown, shown.contains("王大叔") && shown.contains("李大姐") && !shown.contains("泉城有机农场"));
        index.findViewById(R.id.farm_radiobtn).performClick();
        TestApp.idle();
        shown = TestApp.shown(index);
        assertTrue(shown, shown.contains("沂蒙山生态基地") && !shown.contains("王大叔"));
    }

    @Test
    public void aFarmersCardOpensTheFarmersPageWithItsGoods() throws Exception {
        ((ViewGroup) index.findViewById(R.id.container)).getChildAt(2).performClick();
        // Child 2 of the container, clicked above, is a farmer's card, and the intent it starts
        // goes to ActivityDetails.
        Intent card = TestApp.next(index);
        assertEquals(ActivityDetails.class.getName(), card.getComponent().getClassName());
        Activity page = TestApp.launch(card);
        String shown = TestApp.waitForText(page, "章丘大葱");
        assertTrue(shown, shown.contains("王大叔") && shown.contains("山东省济南市章丘区") && shown.contains("20人购买")
                && shown.contains("蜜橘 | ¥ | 12.00 | ¥15.00"));
        // The page's action bar carries the farmer's name as its title.
        assertEquals("王大叔", ((ActivityDetails) page).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aFarmListTheServerCannotGiveLeavesTheFilterEmpty() throws Exception {
        ShopState.data(server).getJSONArray("corps").getJSONObject(0).remove("Remark");   // answered {"error":1}
        // setUp already loaded the list before the Remark was removed. Leaving the tab and
        // entering it again makes a new farm fragment ask anew and get the error.
        index.findViewById(R.id.button1).performClick();
        index.getFragmentManager().executePendingTransactions();
        index.findViewById(R.id.button3).performClick();                // a new farm tab
        index.getFragmentManager().executePendingTransactions();
        // Waits for the filter to show, which means the failed answer has been handled, before
        // choosing farmers. The container then holds no rows.
        TestApp.until(() -> index.findViewById(R.id.f_checked).getVisibility() == View.VISIBLE);
        index.findViewById(R.id.farmer_radiobtn).performClick();
        TestApp.idle();
        assertEquals(0, ((ViewGroup) index.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void aFarmListArrivingAfterTheAppClosedIsDropped() throws Exception {
        // Index is opened on its cart tab through the fragCode extra, then switched to the farm
        // tab so the request leaves while the activity is alive.
        ActivityController<Index> app = Robolectric.buildActivity(Index.class, new Intent().putExtra("fragCode", "cart")).setup();
        app.get().findViewById(R.id.button3).performClick();
        app.get().getFragmentManager().executePendingTransactions();   // the farm tab asks for its list
        // The activity is destroyed before the reply is handled, and settle then lets the reply
        // arrive. The test asserts nothing and passes as long as that late reply throws nothing.
        app.pause().stop().destroy();
        TestApp.settle(1000);
    }
}
