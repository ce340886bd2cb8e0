/*
 * Drives the goods details screen and the screens it opens, each started with the productID and
 * ActDeatilID extras that card() builds. The tests cover the rendered price, comments and
 * description, and replies that arrive after the screen closes or for a product the server lacks.
 * They also cover favourites, sharing through the share-board listener read by reflection, and a
 * screen lower in the stack that must still reach the server after one above it finishes. loaded()
 * is used wherever HTML is put into a web view, because that load happens asynchronously.
 */
package com.qualelor.yrksmall.Activity.Goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import yrks.server.CatalogueOpsTest;

/** Goods details and what it opens, started as a goods card starts it. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsTest extends TestApp {

    private static Intent card(String productID, String actDeatilID) {
        return new Intent().putExtra("productID", productID).putExtra("ActDeatilID", actDeatilID);
    }

    /**
     * Polls until the shadow records a loadDataWithBaseURL call, then returns the HTML passed to
     * it rather than a URL.
     */
    private static String loaded(WebView web) throws Exception {
        TestApp.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsTheProductAtItsActivityPriceWithCommentsAndDescription() throws Exception {
        GoodsDetails details = TestApp.launch(GoodsDetails.class, card("1", "11"));
        String shown = TestApp.waitForText(details, "果果");
        // Activity 11 makes the price 9.90 beside the original 12.00; the assertion reads the
        // screen's texts in layout order joined by ' | '.
        assertTrue(shown, shown.contains("红富士苹果 | ¥ | 9.90 | 原价:¥12.00 | 500g/盒 | 已售:35"));
        assertTrue(shown, shown.contains("产地：山东烟台") && shown.contains("包装很好") && shown.contains("查看全部评价(2)"));
        WebView web = (WebView) details.findViewById(R.id.webview);
        TestApp.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("烟台红富士苹果"));
    }

    @Test
    public void aReplyAfterTheScreenClosedIsDropped() throws Exception {
        // The server's reply to the details call is held back so that it arrives only after
        // finish(), and settle then lets it land on a finished screen.
        CatalogueOpsTest.slowReply(server, "product/getproductdeatil");
        GoodsDetails details = TestApp.launch(GoodsDetails.class, card("1", "11"));
        details.finish();
        TestApp.settle(2500); // the late reply draws nothing
    }

    @Test
    public void aProductTheShopNoLongerHasClosesItsSpinner() throws Exception {
        // Product 99 is absent from the server data, so the test only requires the loading dialog
        // to close and no later work to fail.
        GoodsDetails details = TestApp.launch(GoodsDetails.class, card("99", "0"));
        TestApp.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        TestApp.settle(500); // and nothing reads the details that did not come
    }

    @Test
    public void picturesAndTextOpenTheProductPage() throws Exception {
        GoodsDetails details = TestApp.launch(GoodsDetails.class, card("7", "13"));
        TestApp.waitForText(details, "章丘大葱");
        details.findViewById(R.id.checkpicdetails).performClick();
        GoodsPicDtail page = TestApp.launch(TestApp.next(details));
        // The pictures-and-text row opens GoodsPicDtail under the product detail title, and its
        // web view HTML must contain the product's description.
        assertEquals("产品详情", page.getSupportActionBar().getTitle());
        assertTrue(loaded((WebView) page.findViewById(R.id.webview)).contains("葱白长"));
    }

    @Test
    public void allCommentsOpenForTheProduct() throws Exception {
        GoodsDetails details = TestApp.launch(GoodsDetails.class, card("1", "11"));
        TestApp.waitForText(details, "果果");
        details.findViewById(R.id.morepj).performClick();
        Activity comments = TestApp.launch(TestApp.next(details));
        String shown = TestApp.waitForText(comments, "果果");
        assertTrue(shown, shown.contains("全部评价(2)") && shown.contains("苹果很脆很甜，还会再买。"));
    }

    @Test
    public void collectThenUncollect() throws Exception {
        TestApp.logIn();
        GoodsDetails details = TestApp.launch(GoodsDetails.class, card("5", "0"));
        TestApp.waitForText(details, "有机菠菜");
        TestApp.settle(500); // isLove's reply first, which would set the heart back
        details.findViewById(R.id.lovell).performClick();
        assertTrue(TestApp.waitForText(details, "已收藏").contains("已收藏"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // A second tap on the same control removes the favourite, and the label goes back to 收藏.
        details.findViewById(R.id.lovell).performClick();
        TestApp.settle(1000);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("收藏", ((TextView) details.findViewById(R.id.lovetext)).getText().toString());
    }

    @Test
    public void shareReportsThatNothingWasShared() throws Exception {
        GoodsDetails details = TestApp.launch(GoodsDetails.class, card("1", "11"));
        TestApp.waitForText(details, "果果");
        shadowOf(details).clickMenuItem(R.id.action_share);
        // the stand-in shows no share board: pick WeChat on the board's listener
        Field board = GoodsDetails.class.getDeclaredField("shareBoardlistener");
        board.setAccessible(true);
        SnsPlatform weixin = new SnsPlatform();
        weixin.mPlatform = SHARE_MEDIA.WEIXIN;
        ((ShareBoardlistener) board.get(details)).onclick(weixin, SHARE_MEDIA.WEIXIN);
        TestApp.settle(200);
        // Picking WeChat must end in the failure toast that names the platform.
        assertEquals("微信 分享失败了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScreenBelowStillReachesTheServerAfterANestedOneCloses() throws Exception {
        TestApp.logIn();
        // The lower screen gets its own controller, so the test can pause, stop, restart and
        // resume it around a second GoodsDetails that opens and finishes.
        ActivityController<GoodsDetails> below = Robolectric.buildActivity(GoodsDetails.class,
                card("6", "0").setClass(RuntimeEnvironment.getApplication(), GoodsDetails.class)).setup();
        TestApp.waitForText(below.get(), "小白菜");
        below.pause().stop();
        GoodsDetails nested = TestApp.launch(GoodsDetails.class, card("1", "11"));
        TestApp.waitForText(nested, "果果");
        nested.finish();
        below.restart().resume();
        TestApp.settle(1000);
        // Collecting from the lower screen must still succeed after the nested one finished, so
        // finishing one instance must not cut the other's access to the server.
        below.get().findViewById(R.id.lovell).performClick();
        TestApp.settle(1000);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
    }
}
