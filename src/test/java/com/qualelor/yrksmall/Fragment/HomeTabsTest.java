/*
 * Exercises the four sub-tabs of the home tab in Index against the shop server inherited from
 * TestApp: featured goods and banners, the paged goods list, the activity list, and the two-level
 * category picker. Before the request they target, tests change the server's data through
 * ShopState, stop the server, or delay a reply with slowReply. They then switch sub-tabs by
 * clicking their ids and read the screen through waitForText and shown. tab and pullUp hold the
 * steps most tests repeat.
 */
package com.qualelor.yrksmall.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import yrks.server.CatalogueOpsTest;
import yrks.server.ShopState;

/** The home tab's sub-tabs 精选, 发现, 广场 and 分类, from Index as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest extends TestApp {
    private Activity index;

    @Before
    public void setUp() throws Exception {
        index = TestApp.launch(Index.class, new Intent());
    }

    /**
     * Switches to a sub-tab only after 精选 has shown its goods, then returns the screen's text once
     * wanted appears.
     */
    private String tab(int id, String wanted) throws Exception {
        TestApp.waitForText(index, "压榨花生油"); // the 精选 tab has loaded (a late reply needs its fragment)
        index.findViewById(id).performClick();
        TestApp.idle();
        return TestApp.waitForText(index, wanted);
    }

    /** What a pull up from the bottom of 发现 calls. */
    private void pullUp() {
        // Reaches the 发现 fragment as a child of the home fragment. The cast fails unless 发现 is the
        // current sub-tab, so call this only after switching to R.id.find.
        Fragment home = index.getFragmentManager().findFragmentById(R.id.fragment_container);
        ((SecFrag_Find) home.getChildFragmentManager().findFragmentById(R.id.fragment_container_sec))
                .onRefresh((PullToRefreshScrollView) index.findViewById(R.id.scroll));
    }

    @Test
    public void selectShowsFarmersBasesAndFeaturedGoodsThatOpenTheirDetails() throws Exception {
        String shown = TestApp.waitForText(index, "压榨花生油");
        assertTrue(shown, shown.contains("王大叔 | ") && shown.contains("泉城有机农场 | ") && shown.contains("红富士苹果"));
        assertTrue(shown, shown.contains("9.90 | ¥12.00")); // activity price, the list price struck through
        // The first cell of the grid's first row is clicked next. Its details intent carries the
        // product id and the activity detail id under the key spelled ActDeatilID.
        ViewGroup grid = (ViewGroup) index.findViewById(R.id.selectcontainer);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        Intent details = TestApp.next(index);
        assertEquals("1", details.getStringExtra("productID"));
        assertEquals("11", details.getStringExtra("ActDeatilID"));
    }

    @Test
    public void selectShowsASingleActivityInTheFirstBanner() throws Exception {
        JSONArray activities = ShopState.data(server).getJSONArray("activities");
        // Drops the second activity so that one is left. The 精选 tab drawn at launch may still hold
        // both, so the test visits 发现 and returns for a fresh load.
        activities.remove(1);
        tab(R.id.find, "小白菜");
        index.findViewById(R.id.select).performClick();
        TestApp.waitForText(index, "压榨花生油");
        TestApp.settle(500); // returnAct's reply
        String shown = TestApp.shown(index);
        assertTrue(shown, shown.contains("春季鲜果抢购") && !shown.contains("新春礼包"));
    }

    @Test
    public void aSelectReplyAfterLeavingTheTabIsDropped() throws Exception {
        tab(R.id.find, "小白菜");
        // Holds back the 精选 list reply, then leaves for 发现 before it comes. After 2500 ms, 发现 must
        // still show its own goods.
        CatalogueOpsTest.slowReply(server, "product/getshowlist");
        index.findViewById(R.id.select).performClick();
        TestApp.idle();
        index.findViewById(R.id.find).performClick();
        TestApp.settle(2500); // the late reply draws nothing
        assertTrue(TestApp.waitForText(index, "小白菜").contains("压榨花生油"));
    }

    @Test
    public void findShowsTheFirstPageAndSaysWhenAllAreShown() throws Exception {
        String shown = tab(R.id.find, "压榨花生油");
        assertTrue(shown, shown.contains("红富士苹果") && shown.contains("小白菜"));
        // The first page already held every good, so asking for the next brings none. The toast
        // says so, and the two columns together still hold 10 goods.
        pullUp();
        TestApp.settle(1500);
        assertEquals("已显示全部商品", ShadowToast.getTextOfLatestToast());
        assertEquals(10, ((ViewGroup) index.findViewById(R.id.container1)).getChildCount()
                + ((ViewGroup) index.findViewById(R.id.container2)).getChildCount());
    }

    @Test
    public void findAfterAFailedFirstPageAsksForPageOneAgain() throws Exception {
        TestApp.waitForText(index, "压榨花生油");
        // Stopping the server after 精选 has loaded makes the first 发现 page fail, which shows the
        // retry text. The restarted server replaces the field, so the new one is the one stopped
        // afterwards.
        server.stop();
        tab(R.id.find, "重新加载");
        server = TestApp.startServer();
        // After a failed first page, the pull asks for page one again, so the first goods appear.
        pullUp();
        String shown = TestApp.waitForText(index, "红富士苹果");
        assertTrue(shown, shown.contains("压榨花生油"));
    }

    @Test
    public void guangchangListsTheActivities() throws Exception {
        String shown = tab(R.id.guangchang, "新春礼包");
        assertTrue(shown, shown.contains("春季鲜果抢购"));
    }

    @Test
    public void kindsOffersARetryWhenTheCategoriesCannotBeRead() throws Exception {
        JSONObject data = ShopState.data(server);
        // With the categories removed, 分类 shows its retry. Putting them back before the click lets
        // the retry load the full tree.
        Object categories = data.remove("categories"); // the server answers {"error":1}
        tab(R.id.kinds, "重新加载");
        data.put("categories", categories);
        index.findViewById(R.id.button).performClick();
        assertTrue(TestApp.waitForText(index, "柑橘").contains("水果 | 蔬菜 | 粮油"));
    }

    @Test
    public void kindsShowsSubCategoriesOfTheChosenCategoryAndOpensTheirGoods() throws Exception {
        String shown = tab(R.id.kinds, "柑橘");
        assertTrue(shown, shown.contains("水果 | 蔬菜 | 粮油") && shown.contains("苹果"));
        ListView top = (ListView) index.findViewById(R.id.listmenu1);
        // Row 1 of the top list is the second category, and its sub-categories replace the first
        // category's.
        top.performItemClick(top.getChildAt(1), 1, 1);
        TestApp.idle();
        shown = TestApp.waitForText(index, "叶菜");
        assertTrue(shown, shown.contains("根茎") && !shown.contains("柑橘"));
        // Cell 1 of the grid is the second sub-category, whose id 22 and name go to SecGoodsList
        // as extras.
        View cell = ((ViewGroup) index.findViewById(R.id.grid)).getChildAt(1);
        cell.performClick();
        Intent goods = TestApp.next(index);
        assertTrue(goods.getComponent().getClassName().endsWith(".SecGoodsList"));
        assertEquals("22", goods.getStringExtra("cataID"));
        assertEquals("根茎", goods.getStringExtra("cataName"));

        // back on 分类 after another tab: category 0 again, and its row is the one highlighted
        index.findViewById(R.id.mine).performClick();
        index.findViewById(R.id.index).performClick();
        tab(R.id.kinds, "柑橘");
        top = (ListView) index.findViewById(R.id.listmenu1);
        // Green marks the chosen row and black the others. Row 0 green and row 1 black show the
        // choice was reset to the first category.
        assertEquals(index.getResources().getColor(R.color.green), ((TextView) top.getChildAt(0)).getCurrentTextColor());
        assertEquals(index.getResources().getColor(R.color.black), ((TextView) top.getChildAt(1)).getCurrentTextColor());
    }
}
