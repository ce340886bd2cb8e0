/*
 * Shows the profile editing screen with four tappable rows: picture, name, sex and birthday. All
 * four rows share this activity as their click listener, but onClick reacts only to the sex row.
 * There, a list dialog offers 男, 女 and 保密 and writes the chosen label into the text view
 * name_text. Umeng page and session tracking run between onResume and onPause.
 */
package com.qualelor.yrksmall.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.R;

/**
 * 修改个人资料界面
 * 性别设置
 */

public class ChangeMSG extends ActionBarActivity implements View.OnClickListener {
    /**
     * Labels in dialog order; the dialog's item index is used directly as an index into this
     * array.
     */
    private static String[] sex_array = {"男","女","保密"};
    /**
     * Holds the latest sex dialog; each tap on the sex row builds and shows a new one.
     */
    private Dialog sex_dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_msg);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("个人资料");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);

        LinearLayout icon_ll = (LinearLayout) findViewById(R.id.icon_ll);
        LinearLayout name_ll = (LinearLayout) findViewById(R.id.name_ll);
        LinearLayout sex_ll = (LinearLayout) findViewById(R.id.sex_ll);
        LinearLayout birth_ll = (LinearLayout) findViewById(R.id.birth_ll);

        icon_ll.setOnClickListener(this);
        name_ll.setOnClickListener(this);
        sex_ll.setOnClickListener(this);
        birth_ll.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChangeMSG");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChangeMSG");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Taps on icon_ll, name_ll and birth_ll reach this switch but match no case, so nothing
        // happens.
        switch(v.getId())
        {
            case R.id.sex_ll:
                sex_dialog = new AlertDialog.Builder(this).setItems(sex_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The view is looked up on each choice; picking item 1, for example, sets
                        // its text to 女.
                        TextView name_text = (TextView) findViewById(R.id.name_text);
                        switch(i) {
                            case 0:
                                name_text.setText(sex_array[0]);
                                break;
                            case 1:
                                name_text.setText(sex_array[1]);
                                break;
                            case 2:
                                name_text.setText(sex_array[2]);
                                break;
                        }

                    }
                }).create();
                sex_dialog.show();
                break;
        }
    }
}
