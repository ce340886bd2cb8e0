/*
 * Checks the category goods screen against the two oranges listed for category 12: the order each
 * sort tab gives, the switch to the list layout with unit sizes, recovery by pull after an offline
 * first load, and timing cases where a stale or duplicate reply must not reach the screen.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.qualelor.yrksmall.Fragment.KindsGoodsListFrag;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yrks.server.CatalogueOpsTest;

/** The goods of one category with the sort tabs and the list/grid switch, started as a category
 *  cell starts it. 柑橘: 蜜橘 (15.00, sold 50, 2016-01-05), 脐橙 (22.00, sold 20, 2016-01-12). */
@RunWith(RobolectricTestRunner.class)
public class SecGoodsListTest extends TestApp {
    private SecGoodsList screen;

    @Before
    public void setUp() throws Exception {
        screen = TestApp.launch(SecGoodsList.class, new Intent().putExtra("cataID", "12").putExtra("cataName", "柑橘"));
    }

    /**
     * Clicks a sort tab, runs queued main-thread work, then returns the screen text once 脐橙 is
     * present.
     */
    private String tab(int id) throws Exception {
        screen.findViewById(id).performClick();
        TestApp.idle();
        return TestApp.waitForText(screen, "脐橙");
    }

    /**
     * True only when first is present and comes before second; if second is missing, indexOf gives
     * -1 and the result is false.
     */
    private static boolean before(String shown, String first, String second) {
        return shown.contains(first) && shown.indexOf(first) < shown.indexOf(second);
    }

    @Test
    public void eachTabShowsTheCategoryInItsOrderAndTheSwitchShowsTheList() throws Exception {
        String shown = TestApp.waitForText(screen, "脐橙");
        assertTrue(shown, shown.contains("柑橘") && before(shown, "蜜橘", "脐橙") && shown.contains("12.00 | ¥15.00"));
        // Price order puts 脐橙 at 22.00 ahead of 蜜橘 at 15.00.
        assertTrue(before(tab(R.id.price), "脐橙", "蜜橘"));
        assertTrue(before(tab(R.id.size), "蜜橘", "脐橙"));
        // The newest tab puts 脐橙, dated 2016-01-12, first, and the grid still hides the unit
        // sizes.
        shown = tab(R.id.newgoods);
        assertTrue(shown, before(shown, "脐橙", "蜜橘") && !shown.contains("2.5kg/箱"));
        // showway switches to the list layout, where each name is followed by its unit size.
        screen.findViewById(R.id.showway).performClick();
        shown = TestApp.waitForText(screen, "2.5kg/箱");
        assertTrue(shown, before(shown, "脐橙 | 2.5kg/箱", "蜜橘 | 1kg/箱"));
    }

    @Test
    public void aPullAfterAFailedFirstLoadLoadsTheGoods() throws Exception {
        server.stop();
        SecGoodsList offline = TestApp.launch(SecGoodsList.class, new Intent().putExtra("cataID", "12").putExtra("cataName", "柑橘"));
        TestApp.toast("网络异常，请稍后再试");
        KindsGoodsListFrag list = (KindsGoodsListFrag) offline.getFragmentManager().findFragmentById(R.id.container);
        PullToRefreshBase pull = (PullToRefreshBase) offline.findViewById(R.id.scroll);
        // setRefreshing(false) enters the refreshing state without scrolling, as a pull would, so
        // the later check shows the failed refresh ended it.
        pull.setRefreshing(false); // a pull that fails too ends
        list.onRefresh(pull);
        TestApp.settle(1000);
        assertFalse(pull.isRefreshing());
        server = TestApp.startServer();
        list.onRefresh(pull);
        assertTrue(TestApp.waitForText(offline, "脐橙").contains("蜜橘"));
    }

    @Test
    public void aTabLeftBeforeItsReplyDrawsNothing() throws Exception {
        // List replies are slowed so the default-order request is still pending when the price tab
        // is clicked; the price order is what must show.
        CatalogueOpsTest.slowReply(server, "product/getproductlist");
        SecGoodsList quick = TestApp.launch(SecGoodsList.class, new Intent().putExtra("cataID", "12").putExtra("cataName", "柑橘"));
        quick.findViewById(R.id.price).performClick();
        String shown = TestApp.waitForText(quick, "脐橙");
        assertTrue(shown, before(shown, "脐橙", "蜜橘"));
    }

    @Test
    public void aRecreatedScreenShowsOneList() throws Exception {
        SecGoodsList again = Robolectric.buildActivity(SecGoodsList.class, new Intent(RuntimeEnvironment.getApplication(), SecGoodsList.class)
                .putExtra("cataID", "12").putExtra("cataName", "柑橘")).setup().recreate().get();
        TestApp.waitForText(again, "脐橙");
        TestApp.settle(1000);
        String shown = TestApp.shown(again);
        // Equal first and last positions mean 蜜橘 appears once, so the recreated screen did not
        // stack a second list.
        assertEquals(shown, shown.indexOf("蜜橘"), shown.lastIndexOf("蜜橘"));
    }

    @Test
    public void aSortedTabWaitsForItsOwnSortedReply() throws Exception {
        TestApp.waitForText(screen, "脐橙");
        // Only the price-sorted reply is held back; since 脐橙 is already on screen, the check
        // passes only if what shows once it is visible is in price order.
        CatalogueOpsTest.slowSortedList(server, "price");
        String shown = tab(R.id.price);
        assertTrue(shown, before(shown, "脐橙", "蜜橘"));
    }
}
