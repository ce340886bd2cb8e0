/*
 * Tests the activity pages reached from the home screen's banner and from the introduction page,
 * each showing the activity's goods with their rush and former prices. firstGoods taps the first
 * card of the left column and checks that it opens GoodsDetails. Both tests check that the product
 * id and the activity-line id travel in the intent. The second test also gives a product a picture
 * path and checks that the picture is cached under a name derived from that path.
 */
package com.qualelor.yrksmall.Activity.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.qualelor.yrksmall.Activity.Goods.GoodsDetails;
import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import yrks.server.ShopState;

/** The home activity banners and the activity's page; the activity introduction page. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest extends TestApp {

    /** The first card of the left column opens its goods as GoodsDetails with the activity line. */
    private static Intent firstGoods(Activity page) throws Exception {
        ((ViewGroup) page.findViewById(R.id.container1)).getChildAt(0).performClick();
        // The tapped card starts GoodsDetails; the caller checks its extras.
        Intent goods = TestApp.next(page);
        assertEquals(GoodsDetails.class.getName(), goods.getComponent().getClassName());
        return goods;
    }

    @Test
    public void aHomeBannerOpensItsActivityWithItsRushPricedGoods() throws Exception {
        Activity index = TestApp.launch(Index.class, new Intent());
        // Waits for one banner title, then checks that a second one is also in the shown text.
        String shown = TestApp.waitForText(index, "新春礼包");
        assertTrue(shown, shown.contains("春季鲜果抢购"));
        index.findViewById(R.id.act1).performClick();
        Intent act = TestApp.next(index);
        assertEquals(ActivityDetails.class.getName(), act.getComponent().getClassName());
        Activity page = TestApp.launch(act);
        shown = TestApp.waitForText(page, "章丘大葱");
        // Each goods card shows its name, the rush price and the former price.
        assertTrue(shown, shown.contains("红富士苹果 | ¥ | 9.90 | ¥12.00") && shown.contains("蜜橘 | ¥ | 12.00 | ¥15.00"));
        Intent goods = firstGoods(page);
        // Checks both ids in one assertion by joining them: product "1" and activity line "11".
        assertEquals("1 11", goods.getStringExtra("productID") + " " + goods.getStringExtra("ActDeatilID"));
    }

    @Test
    public void theIntroductionPageShowsTheActivitysGoods() throws Exception {
        // Index 6 is the product named in the trailing comment; giving it a picture path makes the
        // page download and cache that picture.
        ShopState.data(server).getJSONArray("products").getJSONObject(6).put("MainPic", "/pic/leek.jpg");  // 章丘大葱
        File cached = new File("/sdcard/yrksCache/yrksCacheleek_cropped.jpg");              // the name looked up
        // Deleting the cached file first means its later existence proves this run wrote it: from
        // "/pic/leek.jpg" the cache file is named yrksCacheleek_cropped.jpg.
        cached.delete();
        Activity page = TestApp.launch(ActIntruduceWebView.class, new Intent().putExtra("id", "1"));
        String shown = TestApp.waitForText(page, "章丘大葱");
        assertTrue(shown, shown.contains("活动产品") && shown.contains("章丘大葱 | ¥ | 6.00 | ¥8.00"));
        TestApp.until(cached::exists);
        Intent goods = firstGoods(page);
        assertEquals("1 11", goods.getStringExtra("productID") + " " + goods.getStringExtra("ActDeatilID"));
    }
}
