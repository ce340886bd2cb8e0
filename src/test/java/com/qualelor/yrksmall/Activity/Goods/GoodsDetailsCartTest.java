/*
 * Checks a product page's two buying routes after logging in. Adding to the cart writes a row to
 * the local xUtils database and sets a result for the caller. Buying now puts one unit in the
 * server-side basket and starts order confirmation.
 */
package com.qualelor.yrksmall.Activity.Goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.qualelor.yrksmall.Activity.SubmitOrder;
import com.qualelor.yrksmall.Bean.DBGoodsDetails;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import yrks.server.ShopState;

/** Adding to the local cart and buying now from a product's page. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsCartTest extends TestApp {

    @Before
    public void setUp() throws Exception {
        TestApp.logIn();
    }

    @Test
    public void addsToTheLocalCartAndTellsTheCartToRefresh() throws Exception {
        // as a cart row opens it, for the rush-priced apple
        GoodsDetails page = TestApp.launch(GoodsDetails.class, new Intent().putExtra("productID", "1")
                .putExtra("ActDeatilID", "11").putExtra("startForDB", true).putExtra("iscart", true));
        TestApp.waitForText(page, "红富士苹果");
        // Two taps for the same product and activity must leave one local row whose size is 2, not
        // two rows, priced at the activity's 9.90.
        page.findViewById(R.id.addshopicart).performClick();
        page.findViewById(R.id.addshopicart).performClick();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        List<DBGoodsDetails> rows = DbUtils.create(RuntimeEnvironment.getApplication(), "DBGoodsDetails")
                .findAll(DBGoodsDetails.class);
        assertEquals(1, rows.size());
        assertEquals("2", rows.get(0).getSize());
        assertEquals("9.90", rows.get(0).getPrice());
        assertEquals("11", rows.get(0).getActDeatilID());
        assertEquals("1", rows.get(0).getCorID());
        // The cart badge is the cart icon's sibling at index 1 in the same parent, and it shows
        // the row's count of 2.
        ViewGroup frame = (ViewGroup) page.findViewById(R.id.cart).getParent();
        assertEquals("2", ((TextView) frame.getChildAt(1)).getText().toString());
        // Result code 111 with isRefresh true is what a caller that started this page for a result
        // receives, telling it to reload the cart.
        assertEquals(111, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("isRefresh", false));
    }

    @Test
    public void buyNowFillsTheBasketWithOneAndOpensConfirmation() throws Exception {
        GoodsDetails page = TestApp.launch(GoodsDetails.class, new Intent().putExtra("productID", "2").putExtra("ActDeatilID", "0"));
        TestApp.waitForText(page, "嘎啦苹果");
        page.findViewById(R.id.buy).performClick();
        Intent confirm = TestApp.next(page);
        assertEquals(SubmitOrder.class.getName(), confirm.getComponent().getClassName());
        // Buy now passes isfrist 2, and the server basket then holds exactly one unit of product 2
        // under activity 0, the ActDeatilID extra given.
        assertEquals(2, confirm.getIntExtra("isfrist", 0));
        assertEquals("[{\"ProductID\":2,\"PCount\":1,\"ActDetailID\":0,\"CorID\":2}]",
                ShopState.user(server, TestApp.USERID).getJSONArray("basket").toString());
    }
}
