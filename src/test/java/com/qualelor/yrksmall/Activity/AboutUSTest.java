package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUSTest {

    @Test
    public void showsTheStaticAboutPage() {
        AboutUS about = Robolectric.buildActivity(AboutUS.class).setup().get();

        assertEquals("关于我们", about.getSupportActionBar().getTitle());
        StringBuilder shown = new StringBuilder();
        collectTexts(about.findViewById(android.R.id.content), shown);
        assertTrue(shown.toString(), shown.toString().contains("追溯产地"));
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
