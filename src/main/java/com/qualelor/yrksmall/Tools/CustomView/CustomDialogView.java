/*
 * Builds a loading dialog entirely in code: a spinner and a label in a vertical layout on a dark
 * rounded panel. The panel sits in a title-less Dialog whose own window background is transparent.
 * Callers show and dismiss it.
 */
package com.qualelor.yrksmall.Tools.CustomView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner and "加载中..." on a dark rounded panel, built in code.
 */
public class CustomDialogView {

    public Dialog createLoadingDialog(Context context) {
        // Sizes are set in dp and turned into pixels with the display density; at density 2, 20 dp
        // of padding is 40 px.
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (20 * dp);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // ARGB black with alpha 0xCC, about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * dp);
        layout.setBackground(bg);

        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setTextColor(Color.WHITE);
        text.setPadding(0, (int) (10 * dp), 0, 0);
        layout.addView(text);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // Without this, the dialog's default window frame would show around the rounded panel.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Back still closes it; a tap outside does not.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
