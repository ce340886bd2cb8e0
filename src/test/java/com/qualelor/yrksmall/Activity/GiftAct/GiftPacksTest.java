/*
 * Exercises the gift-pack flow against the test server's shop state. The home banner opens the
 * pack list, a row there opens a pack's details with its ID in the "GIFTPACK" extra, and the
 * details screen prices a quantity and hands a purchase to order confirmation. pack() opens pack
 * 21 and waits until its contents are drawn. pack21() reaches the JSON of the pack that screen
 * displays in the server data, so a test can change its price before the screen loads it.
 */
package com.qualelor.yrksmall.Activity.GiftAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qualelor.yrksmall.Activity.ChoosePayType;
import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.Activity.SubmitOrder;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import yrks.server.ShopState;

/** The gift-pack activity from its home banner; a pack's page, its quantity and buying it. */
@RunWith(RobolectricTestRunner.class)
public class GiftPacksTest extends TestApp {

    /**
     * Fails unless the pack name, one of its items and the x2 multiplier are all drawn, so every
     * caller starts from a fully loaded page.
     */
    private ActGiftDetails pack() throws Exception {
        ActGiftDetails page = TestApp.launch(ActGiftDetails.class, new Intent().putExtra("GIFTPACK", "21"));
        String shown = TestApp.waitForText(page, "苹果、蜜橘、脐橙组合");
        assertTrue(shown, shown.contains("鲜果礼包") && shown.contains("红富士苹果") && shown.contains("x2"));
        return page;
    }

    @Test
    public void theGiftBannerListsThePacksThatOpenTheirPage() throws Exception {
        Activity index = TestApp.launch(Index.class, new Intent());
        TestApp.waitForText(index, "新春礼包");
        index.findViewById(R.id.act2).performClick();
        Intent packs = TestApp.next(index);
        assertEquals(ActGiftPacks.class.getName(), packs.getComponent().getClassName());
        Activity page = TestApp.launch(packs);
        String shown = TestApp.waitForText(page, "蔬菜礼包");
        assertTrue(shown, shown.contains("鲜果礼包 | 抢购中"));
        ((ViewGroup) page.findViewById(R.id.giftcontainer)).getChildAt(0).performClick();
        assertEquals("21", TestApp.next(page).getStringExtra("GIFTPACK"));
    }

    @Test
    public void twoPacksBoughtAreWhatTheOrderShowsAndSubmits() throws Exception {
        TestApp.logIn();
        ActGiftDetails page = pack();
        // Add raises the quantity by one, from one to two here, so the shown total doubles to
        // ¥198.0 at the seeded price.
        page.findViewById(R.id.add).performClick();
        assertEquals("¥198.0", text(page, R.id.see_price));
        page.findViewById(R.id.submit).performClick();
        SubmitOrder so = TestApp.launch(TestApp.next(page));
        TestApp.waitForText(so, "张三");
        String shown = TestApp.waitForText(so, "共2件");
        assertTrue(shown, shown.contains("¥198.0"));
        so.findViewById(R.id.submitorder).performClick();
        assertEquals(ChoosePayType.class.getName(), TestApp.next(so).getComponent().getClassName());
        // The order just submitted is the last entry of the user's orders; its total matches the
        // 198.00 shown and it holds three lines.
        JSONArray orders = ShopState.user(server, TestApp.USERID).getJSONArray("orders");
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals("198.00", order.getString("TotalAmount"));
        assertEquals(3, order.getJSONArray("lines").length());
    }

    @Test
    public void aQuantityTypedStaysAskedUntilUnder10000() throws Exception {
        // Setting the price to 19.90 makes the totals exact figures to check: 3 × 19.90 = 59.7
        // and, after add, 4 × 19.90 = 79.6.
        pack21().put("Price", "19.90");
        ActGiftDetails page = pack();
        page.findViewById(R.id.buynum).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText num = (EditText) ask.findViewById(R.id.num);
        num.setText("10000");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After each positive click the queued UI work is run before the toast and the dialog
        // state are read.
        TestApp.idle();
        assertEquals("超出购买上限，请重新输入！", ShadowToast.getTextOfLatestToast());
        // 10000 is rejected with the over-limit toast and the dialog stays open for another try; 3
        // is accepted and closes it.
        assertTrue(ask.isShowing());
        num.setText("3");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("3 ¥59.7", text(page, R.id.see_num) + " " + text(page, R.id.see_price));
        assertTrue(!ask.isShowing());
        page.findViewById(R.id.add).performClick();
        assertEquals("4 ¥79.6", text(page, R.id.see_num) + " " + text(page, R.id.see_price));
    }

    @Test
    public void aPackWithoutAPriceShowsDashesAndIsNotBought() throws Exception {
        TestApp.logIn();
        // An empty price string must make the page show --- and make the submit tap start no
        // activity.
        pack21().put("Price", "");
        ActGiftDetails page = pack();
        assertEquals("---", text(page, R.id.gift_price));
        page.findViewById(R.id.submit).performClick();
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    /**
     * Second activity in the server's data, first pack inside it: the pack whose changes show on
     * the page that pack() opens for ID 21.
     */
    private JSONObject pack21() throws Exception {
        return ShopState.data(server).getJSONArray("activities").getJSONObject(1).getJSONArray("packs").getJSONObject(0);
    }
}
