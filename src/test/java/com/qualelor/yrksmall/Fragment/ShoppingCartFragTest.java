/*
 * Tests the cart tab of Index, whose rows live in the local DBGoodsDetails database and are
 * refreshed from the shop server inherited from TestApp. setUp logs in and saves three rows:
 * product 2 twice, product 9 three times and product 6 once, all at price 1.00. Any other price on
 * screen must therefore come from the server. tick, part and badge reach into the row and tab
 * layouts by child index. The tests compare the total, count and badge texts after each tap, then
 * read the database and the server's basket.
 */
package com.qualelor.yrksmall.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.Activity.SubmitOrder;
import com.qualelor.yrksmall.Bean.DBGoodsDetails;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import yrks.server.ShopState;

/** The local cart tab and checking out from it, on rows as 加入购物车 stores them. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartFragTest extends TestApp {
    /**
     * The database the cart reads, used to seed rows and to count what is left after deletes.
     */
    private DbUtils db;
    private ViewGroup rows;

    @Before
    public void setUp() throws Exception {
        TestApp.logIn();
        db = DbUtils.create(RuntimeEnvironment.getApplication(), "DBGoodsDetails");
        db.save(row("2", "旧名字", "2"));      // refreshed from the server to 嘎啦苹果 9.80
        db.save(row("9", "栖霞小米", "3"));
        db.save(row("6", "小白菜", "1"));
    }

    @Test
    public void refreshesTicksCountsTotalsAndDeletes() throws Exception {
        Index index = openCart();
        // The badge sums the counts: 2 + 3 + 1 = 6.
        assertEquals("6", badge(index));
        // Ticks all three rows, at the server's prices 2 × 9.80, 3 × 18.00 and 1 × 4.00.
        tick(0);
        tick(1);
        tick(2);                                                     // 19.60 + 54.00 + 4.00
        assertEquals("77.6", text(index, R.id.allprice));
        assertEquals("共6件商品", text(index, R.id.goodsize));
        part(2, 2).performClick();                                   // + on 小白菜
        // One more 小白菜 adds 4.00 to the total and 1 to the badge, and the − below takes both back.
        assertEquals("81.6", text(index, R.id.allprice));
        assertEquals("7", badge(index));
        part(2, 0).performClick();
        assertEquals("77.6", text(index, R.id.allprice));
        // Unticking 栖霞小米 drops its 54.00, leaving 19.60 + 4.00 = 23.6.
        tick(1);
        assertEquals("23.6", text(index, R.id.allprice));

        // The ticks are inverted so the delete removes one row and keeps two, and the badge falls
        // to 2 + 1 = 3.
        tick(0);
        tick(2);
        tick(1);                                                     // 栖霞小米 alone
        index.findViewById(R.id.deldb).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle(1000);
        assertEquals(2, db.findAll(DBGoodsDetails.class).size());
        assertEquals("3", badge(index));

        // Select-all ticks both remaining rows back to 23.6. Deleting them empties the table and
        // shows the empty-cart link.
        index.findViewById(R.id.allchoose).performClick();
        assertEquals("23.6", text(index, R.id.allprice));
        index.findViewById(R.id.deldb).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.waitForText(index, "去逛逛").contains("去逛逛"));
        assertEquals(0, db.findAll(DBGoodsDetails.class).size());
    }

    @Test
    public void checkingOutSendsTheTickedRowsAndOpensConfirmation() throws Exception {
        Index index = openCart();
        tick(0);
        tick(2);
        // Raises row 0 from 2 to 3, so the basket carries PCount 3 for product 2.
        part(0, 2).performClick();
        TestApp.settle(500);                                         // the IsFirst answer wires 结算
        index.findViewById(R.id.submitprice).performClick();
        Intent confirm = TestApp.next(index);
        assertEquals(SubmitOrder.class.getName(), confirm.getComponent().getClassName());
        assertEquals(2, confirm.getIntExtra("isfrist", 0));
        assertTrue(confirm.getBooleanExtra("isfromshoppingcart", false));
        // The server's basket holds only the ticked rows, with CorID values from the server rather
        // than the stored 0.
        JSONArray basket = ShopState.user(server, TestApp.USERID).getJSONArray("basket");
        assertEquals("[{\"ProductID\":2,\"PCount\":3,\"ActDetailID\":0,\"CorID\":2},"
                + "{\"ProductID\":6,\"PCount\":1,\"ActDetailID\":0,\"CorID\":4}]", basket.toString());
    }

    @Test
    public void aCartRefreshFailingAfterTheAppClosedIsDropped() throws Exception {
        ActivityController<Index> app = Robolectric.buildActivity(Index.class, new Intent().putExtra("fragCode", "cart")).setup();
        TestApp.waitForText(app.get(), "嘎啦苹果");
        server.stop();
        // Going to the farm tab and back builds a new cart fragment whose refresh fails against
        // the stopped server. The activity is destroyed before that failure is handled, and the
        // test passes if nothing throws.
        app.get().findViewById(R.id.button3).performClick();
        app.get().findViewById(R.id.button4).performClick();
        app.get().getFragmentManager().executePendingTransactions();   // a new cart tab asks to refresh its rows
        app.pause().stop().destroy();
        TestApp.settle(1000);
    }

    private Index openCart() throws Exception {
        // The fragCode extra opens Index straight on the cart. 9.80, the server's price for the
        // first row, shows that the refresh replaced the stored 1.00.
        Index index = TestApp.launch(Index.class, new Intent().putExtra("fragCode", "cart"));
        TestApp.waitForText(index, "嘎啦苹果");
        rows = (ViewGroup) index.findViewById(R.id.cartcontainer);
        assertTrue(TestApp.shown(index).contains("9.80"));
        return index;
    }

    /**
     * The checkbox is the first child of the row's first child.
     */
    private void tick(int row) {
        ((ViewGroup) ((ViewGroup) rows.getChildAt(row)).getChildAt(0)).getChildAt(0).performClick();
    }

    /** 0 −, 1 the count, 2 + of a row. */
    private View part(int row, int which) {
        // Inside the row's first child, index 2 is the info block, and that block's child 2 holds
        // at its own index 2 the −, count and + strip.
        ViewGroup info = (ViewGroup) ((ViewGroup) ((ViewGroup) rows.getChildAt(row)).getChildAt(0)).getChildAt(2);
        return ((ViewGroup) ((ViewGroup) info.getChildAt(2)).getChildAt(2)).getChildAt(which);
    }

    private static String badge(Index index) {
        // The tab badge is the second child of the frame around button4, the cart tab's click
        // layer.
        ViewGroup frame = (ViewGroup) index.findViewById(R.id.button4).getParent();
        return ((TextView) frame.getChildAt(1)).getText().toString();
    }

    /**
     * Builds a row with price 1.00 and CorID 0, values that the refresh and checkout replace with
     * the server's.
     */
    private static DBGoodsDetails row(String id, String name, String size) {
        DBGoodsDetails row = new DBGoodsDetails();
        row.setProductID(id);
        row.setProductName(name);
        row.setPrice("1.00");
        row.setSize(size);
        row.setMainPic("/pic/p" + id + ".jpg");
        row.setActDeatilID("0");
        row.setUnitDes("");
        row.setCorID("0");
        return row;
    }
}
