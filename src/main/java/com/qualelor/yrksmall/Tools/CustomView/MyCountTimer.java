package com.qualelor.yrksmall.Tools.CustomView;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 60 s countdown on the "get code" button: disabled and showing the seconds left, then enabled
 * again with its original text.
 */
public class MyCountTimer extends CountDownTimer {

    private final Button button;
    private final CharSequence text;

    public MyCountTimer(Button button) {
        super(60000, 1000);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(text);
    }
}
