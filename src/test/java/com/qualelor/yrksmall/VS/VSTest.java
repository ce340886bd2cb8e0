/*
 * Starts the VS activity under Robolectric, records each page its ViewPager selects while stepping
 * the main looper one task at a time, and checks the sequence of pages. It then finds the
 * activity's worker thread by its stack and checks that destroying the activity ends that thread.
 * The page list fills only through the listener, so the looper loop must run before the first
 * assertion.
 */
package com.qualelor.yrksmall.VS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.qualelor.yrksmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The picture carousel; nothing starts VS, so it is started directly (it reads no extras). Here the worker's
 *  2 s sleeps pass at once, so the main looper runs its moves one task at a time. */
@RunWith(RobolectricTestRunner.class)
public class VSTest {

    @Test
    public void bouncesBetweenTheFirstAndTheFifthPictureUntilClosed() throws Exception {
        ActivityController<VS> vs = Robolectric.buildActivity(VS.class).create();
        List<Integer> shown = new ArrayList<Integer>();
        ((ViewPager) vs.get().findViewById(R.id.viewpager1)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                shown.add(position);
            }
        });
        // Stops after nine selections or five seconds of wall time, so a carousel that never moves
        // fails the assertion instead of hanging the test.
        for (long end = System.currentTimeMillis() + 5000; shown.size() < 9 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // From page 0 the moves climb to 4, come back down to 0 and climb again to 1: nine
        // selections, which is the loop's limit above.
        assertEquals(Arrays.asList(1, 2, 3, 4, 3, 2, 1, 0, 1), shown);

        // The worker is the first live thread with a run frame in a nested class of VS; it has to
        // be found before destroy, while it is still running.
        Thread worker = Thread.getAllStackTraces().entrySet().stream().filter(thread -> Arrays.stream(thread.getValue())
                .anyMatch(f -> f.getClassName().startsWith(VS.class.getName() + "$") && f.getMethodName().equals("run")))
                .findFirst().get().getKey();
        vs.destroy();
        // Waits at most five seconds, so a worker that keeps running after destroy fails the next
        // assertion instead of blocking the test.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
