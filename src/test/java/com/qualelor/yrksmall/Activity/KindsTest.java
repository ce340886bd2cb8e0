/*
 * Checks that the category screen lists the top-level categories, that expanding the first group
 * shows its subcategories, and that tapping one toasts its name.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The category tree; nothing starts Kinds, so it is started directly (it reads no extras). */
@RunWith(RobolectricTestRunner.class)
public class KindsTest extends TestApp {

    @Test
    public void showsTheTreeAndACategoryTapNamesIt() throws Exception {
        Kinds kinds = TestApp.launch(Kinds.class, new Intent());
        String shown = TestApp.waitForText(kinds, "粮油");
        assertTrue(shown, shown.contains("水果 | 蔬菜 | 粮油 | 商品分类"));
        ExpandableListView list = (ExpandableListView) kinds.findViewById(R.id.list);
        list.expandGroup(0);
        shown = TestApp.waitForText(kinds, "柑橘");
        assertTrue(shown, shown.contains("水果 | 苹果 | 柑橘 | "));
        // With group 0 expanded, the flat list holds the group at position 0 and its children
        // after it, so position 2 is its second child, 柑橘.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals("你点击了柑橘", ShadowToast.getTextOfLatestToast());
    }
}
