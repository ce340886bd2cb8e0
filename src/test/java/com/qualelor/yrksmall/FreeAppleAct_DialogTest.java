/*
 * Drives FreeAppleAct_Dialog in Robolectric and checks what it hands back when its ok button is
 * tapped. With the IS_EXIT extra it returns RESULT_OK and a true FINISHACTIVITY extra. Without
 * that extra it hides the cancel button and returns result code 55. Each test builds the activity
 * through setup(), so the layout is inflated and the listeners are bound before the click.
 */
package com.qualelor.yrksmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FreeAppleAct_DialogTest {

    @Test
    public void leavingSubmitOrderAnswersFinishActivity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeAppleAct_Dialog.class);
        // IS_EXIT true selects the leaving branch; the other test leaves the extra out and so gets
        // the gift branch.
        intent.putExtra("IS_EXIT", true);
        FreeAppleAct_Dialog dialog = Robolectric.buildActivity(FreeAppleAct_Dialog.class, intent).setup().get();

        dialog.findViewById(R.id.ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(shadowOf(dialog).getResultIntent().getBooleanExtra("FINISHACTIVITY", false));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void giftClaimedClosesFreeAppleActWith55() {
        FreeAppleAct_Dialog dialog = Robolectric.buildActivity(FreeAppleAct_Dialog.class).setup().get();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());

        dialog.findViewById(R.id.ok).performClick();

        // FreeGiftTest passes this code back to FreeAppleAct to make it finish.
        assertEquals(55, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }
}
