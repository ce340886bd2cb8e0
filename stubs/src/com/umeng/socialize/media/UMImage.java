/* Stand-in for Umeng share's UMImage (an outside service, not served by any registry): holds nothing,
 * since nothing is shared. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, int resId) {
    }
}
