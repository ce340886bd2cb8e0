/*
 * Shows one confirmation dialog whose text and buttons depend on the IS_EXIT extra, and reports
 * the choice through the activity result. In exit mode, cancel returns RESULT_OK with
 * FINISHACTIVITY false and OK returns it with true. In pickup mode only OK is visible, and it
 * returns result code 55 without data.
 */
package com.qualelor.yrksmall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 对话框样式的确认页，两种用法：
 * FreeAppleAct 线下领取（请求码4）：提示领取成功，“确定”返回55，关闭领取页；
 * SubmitOrder 返回键（IS_EXIT=true，请求码5）：确认是否离开，返回数据 FINISHACTIVITY。
 */
public class FreeAppleAct_Dialog extends ActionBarActivity implements View.OnClickListener {

    /**
     * Read once in onCreate; onClick uses it to choose the result for OK.
     */
    private boolean isExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freeappleact_dialog);
        getSupportActionBar().hide();

        // A missing extra counts as false, the single-button pickup mode.
        isExit = getIntent().getBooleanExtra("IS_EXIT", false);

        TextView title = (TextView) findViewById(R.id.title);
        TextView msg = (TextView) findViewById(R.id.msg);
        Button cancel = (Button) findViewById(R.id.cancel);
        Button ok = (Button) findViewById(R.id.ok);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        if (isExit) {
            title.setText("提示");
            msg.setText("订单还未提交，确定要离开吗？");
            cancel.setText("继续下单");
            ok.setText("离开");
        } else {
            //线下领取只有一个按钮
            title.setText("领取成功");
            msg.setText("赠品领取成功，请到线下门店领取您的赠品！");
            cancel.setVisibility(View.GONE);
            // Hides the view with id line along with the cancel button.
            findViewById(R.id.line).setVisibility(View.GONE);
            ok.setText("确定");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Cancel is visible only in exit mode, so this result always means stay.
                Intent stay = new Intent();
                stay.putExtra("FINISHACTIVITY", false);
                setResult(RESULT_OK, stay);
                finish();
                break;
            case R.id.ok:
                if (isExit) {
                    Intent leave = new Intent();
                    leave.putExtra("FINISHACTIVITY", true);
                    setResult(RESULT_OK, leave);
                } else {
                    // No Intent is set, so the caller has only the code 55 to go by.
                    setResult(55);//关闭FreeAppleAct
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so MobclickAgent times this screen only while it is in
        // front.
        MobclickAgent.onPageStart("FreeAppleAct_Dialog");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FreeAppleAct_Dialog");
        MobclickAgent.onPause(this);
    }
}
