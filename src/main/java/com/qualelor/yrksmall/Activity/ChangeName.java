/*
 * Lets a signed-in user edit their nickname and send it to the server. onCreate loads the server
 * base address and the stored userid and authtoken through GetData, fills the text box with any
 * "name" passed in the Intent, and wires the submit and clear buttons to onClick. A submit with 4
 * to 12 characters calls EditUserInfo, which posts the new name in the query string under a
 * loading dialog and closes the screen when the reply's error field is 0.
 */
package com.qualelor.yrksmall.Activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeName extends ActionBarActivity implements View.OnClickListener {
	private Button submit;
	private EditText edittext;
	/**
	 * These static fields are shared by every instance of this screen; GetData overwrites them on
	 * each onCreate, and EditUserInfo reads them when it builds its URL.
	 */
	private static SharedPreferences mySharedPreferences;
	private static String id, httpHead,authtoken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setTitle("修改昵称");
		mActionBar
				.setBackgroundDrawable(getResources().getDrawable(R.color.green));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		// GetData has to run before any submit, because EditUserInfo builds its URL from the
		// values it fills in.
		GetData();
		String name = this.getIntent().getStringExtra("name");
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		edittext = (EditText) findViewById(R.id.edittext);
		final ImageButton imageButton= (ImageButton) findViewById(R.id.deleteedittext_tel);
		if (name != null) {
			edittext.setText(name);
		}
		// The clear button is enabled and shown only while the text box has focus, and hidden
		// again when focus leaves.
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    imageButton.setEnabled(true);
                    imageButton.setVisibility(View.VISIBLE);
                }else{
                    imageButton.setEnabled(false);
                    imageButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        imageButton.setOnClickListener(this);
	}
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChangeName");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChangeName");
        MobclickAgent.onPause(this);
    }
	private void GetData() {
		SysApplication sysApplication = SysApplication.getInstance();
		// Registers this activity with the application object before reading the shared server
		// address from it.
		sysApplication.addActivity(this);
		httpHead = sysApplication.getHttpHead();
		mySharedPreferences = getSharedPreferences("user",MODE_PRIVATE);
		// A missing userid stays null and is joined into the URL as the text "null"; a missing
		// authtoken becomes an empty string.
		id = mySharedPreferences.getString("userid", null); // 用户登陆id
		authtoken = mySharedPreferences.getString("authtoken","");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// The length counts characters, so a Chinese name of up to 12 characters passes. For
			// example, "abc" (3) shows the toast and "abcd" (4) sends the request; the
			// non-short-circuit & still tests both bounds.
			int i=edittext.getText().length();
			
			if((i<=12)&(i>=4)){
				EditUserInfo();
			}else{
				Toast.makeText(this, "请保持输入文字4-12个字符内！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.deleteedittext_tel:
			// Clearing only empties the box; nothing is sent.
			edittext.setText("");
			
			break;
		

		default:
			break;
		}
	}

	public void EditUserInfo() {
		final CustomDialogView customDialogView=new CustomDialogView();
        // The loading dialog stays up until onSuccess or onFailure dismisses it.
        final Dialog dialog=customDialogView.createLoadingDialog(this);
		dialog.show();
		RequestParams params = new RequestParams();
		// Every value travels in the query string and the body params are empty. Only the nickname
		// is passed through Uri.encode, so a space in it becomes %20.
		String url = httpHead+"/InterFace/Members.aspx?authtoken="+authtoken+"&userid="+id+"&mcode=EditUserInfo&OperatorName="+Uri.encode(edittext.getText().toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> stringResponseInfo) {
						dialog.dismiss();
						Log.e("userinfo result=", stringResponseInfo.result);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(stringResponseInfo.result);
							// An error value of 0 closes the screen with no message; any other
							// value keeps the screen open and shows a retry toast.
							int error=jsonObject.getInt("error");
							switch (error) {
							case 0:
								finish();

								break;
								
							default:
								Toast.makeText(ChangeName.this, "修改失败，请稍后再试！", Toast.LENGTH_SHORT).show();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						dialog.dismiss();
					}
				});
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The home arrow closes the screen, and super is still called so its result is returned.
		case android.R.id.home:
			this.finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
