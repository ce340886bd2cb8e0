/*
 * Builds MsgDetail directly with the MessageID and Title extras. It checks that the action bar
 * reads as message details and that the title view shows the Title extra unchanged.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.qualelor.yrksmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MsgDetailTest {

    @Test
    public void showsTheTitleHandedOnByUserMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgDetail.class);
        intent.putExtra("MessageID", 3);
        intent.putExtra("Title", "订单已发货");
        // This class does not extend TestApp, and the test neither logs in nor uses its launch
        // helpers.
        MsgDetail detail = Robolectric.buildActivity(MsgDetail.class, intent).setup().get();

        assertEquals("消息详情", detail.getSupportActionBar().getTitle());
        assertEquals("订单已发货", ((TextView) detail.findViewById(R.id.msg_title)).getText().toString());
    }
}
