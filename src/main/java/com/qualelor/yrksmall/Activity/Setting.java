/*
 * Settings screen with a three-row list and a logout button. onCreate fills list in the order the
 * rows appear, and onItemClick maps each position to a screen by that same order, so the two must
 * change together. Only the nickname screen is started for a result. When it returns, and on
 * logout, this activity sets RESULT_OK with an empty Intent so its caller receives non-null data.
 * Logout also wipes the "user" preferences before closing.
 */
package com.qualelor.yrksmall.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.Bean.SettingBean;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;

import java.util.ArrayList;

/**
 * 设置：修改昵称、个人资料、修改密码、退出登录。
 * MineFrag (request 999) 只看返回的 data 是否为 null：修改昵称或退出后返回非 null 的 data。
 */
public class Setting extends ActionBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Request code for ChangeName, checked in onActivityResult.
     */
    private static final int CHANGE_NAME = 1;
    /**
     * Backing list for SettingAdapter. Its index is the position passed to onItemClick.
     */
    private ArrayList<SettingBean> list = new ArrayList<SettingBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("设置");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        SysApplication.getInstance().addActivity(this);

        // The order here is the click order: 0 is nickname, 1 is profile and 2 is password. The
        // third argument is null for every row.
        list.add(new SettingBean(getResources().getDrawable(R.drawable.mine), "修改昵称", null));
        list.add(new SettingBean(getResources().getDrawable(R.drawable.default_user), "个人资料", null));
        list.add(new SettingBean(getResources().getDrawable(R.drawable.password_cansee), "修改密码", null));
        ListView settinglist = (ListView) findViewById(R.id.settinglist);
        settinglist.setAdapter(new SettingAdapter());
        settinglist.setOnItemClickListener(this);
        Button logout = (Button) findViewById(R.id.logout);
        logout.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        switch (position) {
            case 0:
                intent.setClass(this, ChangeName.class);
                // Only this row is started for a result. The other two return nothing to this
                // screen.
                startActivityForResult(intent, CHANGE_NAME);
                break;
            case 1:
                intent.setClass(this, ChangeMSG.class);
                startActivity(intent);
                break;
            case 2:
                // 已登录：ChangePassword 按 prefs user 的 tel 认出本人
                intent.setClass(this, ChangePassword.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHANGE_NAME) {
            // RESULT_OK is set whatever ChangeName returned, even after back. It only reaches the
            // caller when Setting itself later finishes.
            setResult(RESULT_OK, new Intent());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logout) {
            // Clears every key in "user", not only the login fields. commit writes synchronously
            // before finish.
            getSharedPreferences("user", MODE_PRIVATE).edit().clear().commit();
            // setResult comes before finish so the result is delivered along with it.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Setting");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Setting");
        MobclickAgent.onPause(this);
    }

    private class SettingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given, but all three views are reset on every call, so
            // a reused row never shows another row's content.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.setting_item, parent, false);
            }
            SettingBean bean = list.get(position);
            ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(bean.getIcon());
            ((TextView) convertView.findViewById(R.id.desc)).setText(bean.getDesc());
            ((ImageView) convertView.findViewById(R.id.enter)).setImageDrawable(bean.getEnter());
            return convertView;
        }
    }
}
