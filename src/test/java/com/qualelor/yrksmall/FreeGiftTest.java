/*
 * Exercises the free-gift flow against TestApp's stub server. setUp writes the demo user's log-in
 * prefs and opens Index, eligible() adds that user to the server's gift list, and claimScreen()
 * taps the gift icon and launches the FreeAppleAct it starts. From there a claim goes online
 * through a dialog and ShoppingAddress, or offline through FreeAppleAct_Dialog. Each screen is
 * built on its own, so results are handed back with receiveResult. The orders that result are read
 * from the server state through lastOrder().
 */
package com.qualelor.yrksmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.Activity.ShoppingAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import yrks.server.ShopState;

/** The free gift: the main screen's query and its answers on the gift icon's tap; claiming it online
 *  with an address, or offline. The icon stays invisible, as the code leaves it: its handler is invoked. */
@RunWith(RobolectricTestRunner.class)
public class FreeGiftTest extends TestApp {
    /**
     * Index is launched fresh for each test, and the gift icon is read and clicked on it.
     */
    private Activity index;

    @Before
    public void setUp() throws Exception {
        // logIn runs before launch so Index starts with the demo user's prefs already in place.
        TestApp.logIn();
        index = TestApp.launch(Index.class, new Intent());
    }

    private void eligible() throws Exception {
        // Appends the demo user's id to the gift's userids array in the server state; without it
        // the gift tap answers with the no-gift dialog.
        ShopState.data(server).getJSONObject("gift").getJSONArray("userids").put(TestApp.USERID);
    }

    private FreeAppleAct claimScreen() throws Exception {
        index.findViewById(R.id.gift).performClick();
        // next() runs the main looper until Index starts a screen, so the gift query's reply must
        // have arrived; it fails after 15 s with no screen started.
        Intent claim = TestApp.next(index);
        assertEquals(FreeAppleAct.class.getName(), claim.getComponent().getClassName());
        return TestApp.launch(claim);
    }

    @Test
    public void theGiftIconsTapSaysWhetherAGiftWaits() throws Exception {
        // The Mine tap comes first to show that its own query raises no dialog, so the dialog
        // checked below can only come from the gift tap.
        index.findViewById(R.id.mine).performClick();
        TestApp.settle(800);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());   // the Mine tab's query is silent
        index.findViewById(R.id.gift).performClick();
        TestApp.settle(800);
        // Before eligible() the gift tap opens no screen; its reply shows an alert dialog with
        // this message.
        assertEquals("暂无可领取的礼品", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        eligible();
        claimScreen();
        assertEquals(View.INVISIBLE, index.findViewById(R.id.gift).getVisibility());
    }

    @Test
    public void aGiftClaimedOnlineGoesToTheAddressTapped() throws Exception {
        eligible();
        // Overwrites the first saved address so the order's Address can be matched exactly; the &
        // in it must come back unchanged in the order.
        ShopState.user(server, TestApp.USERID).getJSONArray("addresses").getJSONObject(0).put("Address", "山东省济南市历下区泉城路1号A&B座");
        FreeAppleAct claim = claimScreen();
        claim.findViewById(R.id.online).performClick();
        // The negative button of the dialog that the online tap opens leads on to the address
        // picker, started with gift set to true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent pick = TestApp.next(claim);
        assertTrue(pick.getBooleanExtra("gift", false));
        ShoppingAddress addresses = TestApp.launch(pick);
        TestApp.waitForText(addresses, "张三");
        ((ViewGroup) addresses.findViewById(R.id.addresscontainer)).getChildAt(0).findViewById(R.id.address_ll).performClick();
        TestApp.settle(800);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        // ShoppingAddress answers with result code 4, and that code handed back makes FreeAppleAct
        // finish.
        assertEquals(4, shadowOf(addresses).getResultCode());
        shadowOf(claim).receiveResult(pick, 4, null);
        assertTrue(claim.isFinishing());
        JSONObject order = lastOrder();
        // Both claim routes store Type 5; they differ in Address, which is the tapped address here
        // and 线下领取 for the offline route.
        assertEquals("5 山东省济南市历下区泉城路1号A&B座", order.getString("Type") + " " + order.getString("Address"));
    }

    @Test
    public void aGiftClaimedOfflineIsAPickUpOrderAndTheLastClaim() throws Exception {
        eligible();
        FreeAppleAct claim = claimScreen();
        claim.findViewById(R.id.offline).performClick();
        Intent done = TestApp.next(claim);
        // next() returns once the dialog screen is started; settle then runs the looper a further
        // 800 ms before the server's orders are read.
        TestApp.settle(800);
        assertEquals("5 线下领取", lastOrder().getString("Type") + " " + lastOrder().getString("Address"));
        FreeAppleAct_Dialog dialog = TestApp.launch(done);
        dialog.findViewById(R.id.ok).performClick();
        // The dialog's result code (55 when IS_EXIT is absent) is passed back to FreeAppleAct,
        // which then finishes.
        shadowOf(claim).receiveResult(done, shadowOf(dialog).getResultCode(), null);
        assertTrue(claim.isFinishing());
        index.findViewById(R.id.gift).performClick();
        TestApp.settle(800);
        // After the claim the server no longer lists a gift for the user, so the gift tap shows
        // the no-gift dialog again.
        assertEquals("暂无可领取的礼品", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aClaimTheServerRefusesSaysSoOfflineAndOnline() throws Exception {
        eligible();
        FreeAppleAct claim = claimScreen();
        // Emptying userids after the claim screen is already open makes the server refuse both
        // routes below.
        ShopState.data(server).getJSONObject("gift").put("userids", new JSONArray());   // claimed meanwhile elsewhere
        claim.findViewById(R.id.offline).performClick();
        // The offline tap still starts a screen, but the refusal toast follows and FreeAppleAct
        // stays open.
        TestApp.next(claim);
        TestApp.toast("暂无可领取的礼品");
        assertFalse(claim.isFinishing());

        // Without the reset, toast() below would match the identical toast left over from the
        // offline attempt.
        ShadowToast.reset();
        claim.findViewById(R.id.online).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShoppingAddress addresses = TestApp.launch(TestApp.next(claim));
        TestApp.waitForText(addresses, "张三");
        ((ViewGroup) addresses.findViewById(R.id.addresscontainer)).getChildAt(0).findViewById(R.id.address_ll).performClick();
        TestApp.toast("暂无可领取的礼品");
        // On a refusal ShoppingAddress stays open, unlike the result-code-4 finish in the online
        // success case.
        assertFalse(addresses.isFinishing());
    }
}
