/*
 * Resets an account password by phone number using an SMS verification code. The get-code button
 * checks with the server that the 11-digit number is registered (CheckTel) and, if so, getVeryCode
 * requests a code and keeps the server's copy in verycode. The change button runs CheckTel again
 * in getTelStatus, then compares the typed code with verycode locally and checks that both new
 * passwords are filled in and equal. Only then does changePassword ask for confirmation and post
 * GetPwd. On success, a reset of the number stored as the logged-in "tel" clears the "user"
 * preferences and opens SMSLogin; any other number just shows a toast and closes.
 */
package com.qualelor.yrksmall.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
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
import com.qualelor.yrksmall.SMSInterface.SMSLogin;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.MyCountTimer;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends ActionBarActivity implements
		View.OnClickListener {
	private EditText tel, code, newpass1, newpass2;
	private MyCountTimer myCountTimer;
	/**
	 * verycode holds the code returned by the latest successful GetVeryCode reply. It stays null
	 * until then, and getTelStatus refuses to go on while it is null.
	 */
	private String userid, httpHead, authtoken, verycode = null;
	private ImageButton imageButton1, imageButton2;
	/**
	 * True means the matching new-password field currently hides its text; each click on its eye
	 * button flips the flag.
	 */
	private boolean FLAG_CHECKED_A = true, FLAG_CHECKED_B = true;
	/**
	 * The "tel" saved at login, or null when none is stored; changePassword compares the target
	 * number against it.
	 */
	private String mobilePhoneNum = null;
	private AlertDialog alertDialog;
	private SharedPreferences mySharedPreferences;
	/**
	 * changePassword sets this before its dialog appears, and the GetPwd success handler reads it
	 * to decide whether to log the user out.
	 */
	boolean ISLOGINUSER = false;
	/**
	 * Holds the confirmation text chosen in changePassword.
	 */
	String toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setTitle("修改密码");
		mActionBar
				.setBackgroundDrawable(getResources().getDrawable(R.color.green));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		SysApplication sysApplication = SysApplication.getInstance();
		httpHead = sysApplication.getHttpHead();
		mySharedPreferences = getSharedPreferences("user",
				MODE_PRIVATE);
		// A missing userid reads as an empty string; it is sent as a body parameter with every
		// CheckTel and GetVeryCode request.
		userid = mySharedPreferences.getString("userid", "");
		authtoken = mySharedPreferences.getString("authtoken", "");
		mobilePhoneNum = mySharedPreferences.getString("tel", null);

		Button getcode = (Button) findViewById(R.id.getcode);
		Button changepassword = (Button) findViewById(R.id.changepassword);
		tel = (EditText) findViewById(R.id.tel);
		code = (EditText) findViewById(R.id.code);
		newpass1 = (EditText) findViewById(R.id.newpass1);
		newpass2 = (EditText) findViewById(R.id.newpass2);
		// myCountTimer is given the get-code button and is started only after a GetVeryCode reply
		// reaches onSuccess.
		myCountTimer = new MyCountTimer(getcode);
		getcode.setOnClickListener(this);
		changepassword.setOnClickListener(this);
		final ImageButton deleteedittext1 = (ImageButton) findViewById(R.id.deleteedittext1);
		final ImageButton deleteedittext2 = (ImageButton) findViewById(R.id.deleteedittext2);
		final ImageButton deleteedittext_tel = (ImageButton) findViewById(R.id.deleteedittext_tel);
		// Each clear button starts disabled and invisible and is shown only while its own field
		// has focus; a click empties only that field.
		deleteedittext1.setEnabled(false);
		deleteedittext1.setVisibility(View.INVISIBLE);
		newpass1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					deleteedittext1.setEnabled(true);
					deleteedittext1.setVisibility(View.VISIBLE);
				} else {
					deleteedittext1.setEnabled(false);
					deleteedittext1.setVisibility(View.INVISIBLE);
				}
			}
		});
		deleteedittext1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				newpass1.setText("");
			}
		});
		deleteedittext2.setEnabled(false);
		deleteedittext2.setVisibility(View.INVISIBLE);
		newpass2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					deleteedittext2.setEnabled(true);
					deleteedittext2.setVisibility(View.VISIBLE);
				} else {
					deleteedittext2.setEnabled(false);
					deleteedittext2.setVisibility(View.INVISIBLE);
				}
			}
		});
		deleteedittext2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				newpass2.setText("");
			}
		});
		deleteedittext_tel.setEnabled(false);
		deleteedittext_tel.setVisibility(View.INVISIBLE);
		tel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					deleteedittext_tel.setEnabled(true);
					deleteedittext_tel.setVisibility(View.VISIBLE);
				} else {
					deleteedittext_tel.setEnabled(false);
					deleteedittext_tel.setVisibility(View.INVISIBLE);
				}
			}
		});
		deleteedittext_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				tel.setText("");
			}
		});
		imageButton1 = (ImageButton) findViewById(R.id.password_vis1);
		imageButton2 = (ImageButton) findViewById(R.id.password_vis2);
		// Both eye buttons are routed to this activity's onClick, where FLAG_CHECKED_A and
		// FLAG_CHECKED_B track their state.
		imageButton1.setOnClickListener(this);
		imageButton2.setOnClickListener(this);
	}
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChangePassword");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChangePassword");
        MobclickAgent.onPause(this);
    }
	@Override
	public void onClick(View v) {
		int checkID = v.getId();
		switch (checkID) {
		case R.id.getcode:
			// Only the length is tested: it must be exactly 11 characters. A 10-character entry
			// shows the 11-digit toast and sends no request.
			if (tel.getText().length() == 11) {
				final String telStr = tel.getText().toString();
				RequestParams params = new RequestParams();
				params.addBodyParameter("userid", userid);
				// The number is joined into the URL as typed, while userid goes in the POST body.
				String url = httpHead
						+ "/InterFace/BaseInfo.aspx?mcode=CheckTel&Tel="
						+ telStr;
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
							public void onSuccess(
									ResponseInfo<String> stringResponseInfo) {
								// This rate-limit reply is matched as a whole string. It has no
								// result key, so the getBoolean below throws and the catch only
								// prints the error, which leaves the toast as the user's only
								// feedback.
								if (stringResponseInfo.result
										.equals("{\"error\":2,\"msg\":\"一天只能获取（5）次\"}")) {
									Toast.makeText(ChangePassword.this,
											"验证码获取次数过多", Toast.LENGTH_SHORT)
											.show();
								}
								JSONObject jsonObject = null;

								try {
									jsonObject = new JSONObject(
											stringResponseInfo.result);
									// A result of true means the number is registered, so a code
									// is requested; false shows the not-registered toast.
									boolean status = jsonObject
											.getBoolean("result");
									if (status == true) {
										getVeryCode(telStr);
									} else {
										Toast.makeText(ChangePassword.this,
												"该手机号未注册", Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException e, String s) {
								Toast.makeText(ChangePassword.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();

							}
						});
			} else {
				Toast.makeText(ChangePassword.this, "请输入11位手机号",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.password_vis1:
			// On the first click FLAG_CHECKED_A is true, so newpass1 switches to visible-password
			// input with the open-eye icon and the flag becomes false. The next click restores
			// hidden input and the closed-eye icon.
			if (FLAG_CHECKED_A) {
				newpass1.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				imageButton1.setImageResource(R.drawable.password_cansee);
				FLAG_CHECKED_A = false;
			} else {
				newpass1.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				imageButton1.setImageResource(R.drawable.unpassword_cansee);
				FLAG_CHECKED_A = true;
			}
			break;
		case R.id.password_vis2:
			// The same toggle as above, for newpass2 and its own flag.
			if (FLAG_CHECKED_B) {
				newpass2.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				imageButton2.setImageResource(R.drawable.password_cansee);
				FLAG_CHECKED_B = false;
			} else {
				newpass2.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				imageButton2.setImageResource(R.drawable.unpassword_cansee);
				FLAG_CHECKED_B = true;
			}
			break;
		case R.id.changepassword:
			// The change path repeats the 11-character check, then rechecks registration in
			// getTelStatus before any local comparison.
			if (tel.getText().length() == 11) {
				getTelStatus(tel.getText().toString());

			} else {
				Toast.makeText(ChangePassword.this, "请输入11位手机号",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests an SMS code for tel under a loading dialog; the reply's VeryCode value is kept so
	 * that getTelStatus can compare it with what the user types.
	 */
	public void getVeryCode(String tel) {
		final CustomDialogView customDialogView = new CustomDialogView();
		final Dialog dialog = customDialogView.createLoadingDialog(this);
		dialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		String url = httpHead
				+ "/InterFace/BaseInfo.aspx?mcode=GetVeryCode&Tel=" + tel;
		Log.e("===url==", url + "");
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
					public void onSuccess(
							ResponseInfo<String> stringResponseInfo) {
						dialog.dismiss();
						// The timer starts on every reply that reaches onSuccess, before the body
						// is parsed, so it also starts when the server reports too many requests.
						myCountTimer.start();
						JSONObject jsonObject = null;

						try {
							jsonObject = new JSONObject(
									stringResponseInfo.result);
							// The {"error":2} reply is matched as a whole string and leaves
							// verycode unchanged, so an earlier code, if there is one, still
							// applies. Any other JSON without a VeryCode key throws and is only
							// printed.
							if (stringResponseInfo.result
									.equals("{\"error\":2}")) {
								Toast.makeText(ChangePassword.this,
										"此号码当日获取次数过多", Toast.LENGTH_SHORT)
										.show();
							} else {
								verycode = jsonObject.getString("VeryCode");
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

	/**
	 * Runs CheckTel for tel, then performs the local checks in a fixed order: a code was received,
	 * the typed code matches it, the first password is non-empty, the second is non-empty, and the
	 * two are equal. Only when all of these pass does it call changePassword; each failed step
	 * shows its own toast and stops.
	 */
	public void getTelStatus(final String tel) {
		final CustomDialogView customDialogView = new CustomDialogView();
		final Dialog dialog = customDialogView.createLoadingDialog(this);
		dialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		String url = httpHead
				+ "/InterFace/BaseInfo.aspx?mcode=CheckTel&Tel=" + tel;
		Log.e("===url==", url + "");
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
					public void onSuccess(
							ResponseInfo<String> stringResponseInfo) {
						dialog.dismiss();
						Log.e("====result=", stringResponseInfo.result);
						if (stringResponseInfo.result
								.equals("{\"error\":2,\"msg\":\"一天只能获取（5）次\"}")) {
							Toast.makeText(ChangePassword.this, "验证码获取次数过多",
									Toast.LENGTH_SHORT).show();
						}
						JSONObject jsonObject = null;

						try {
							jsonObject = new JSONObject(
									stringResponseInfo.result);
							boolean status = jsonObject.getBoolean("result");
							if (status == true) {
								String codeNum = code.getText().toString();
								if (codeNum == null) {
									Toast.makeText(ChangePassword.this, "请输入验证码",
											Toast.LENGTH_SHORT).show();
								} else {
									if (verycode == null) {
										Toast.makeText(ChangePassword.this,
												"未获取验证码", Toast.LENGTH_SHORT)
												.show();
									} else {

										// The match is exact string equality, so "1234" against a
										// stored "1234" passes, while "1234 " shows the wrong-code
										// toast.
										if (codeNum.equals(verycode)) {
											String newpasstex1 = newpass1
													.getText().toString();
											String newpasstex2 = newpass2
													.getText().toString();
											// For example, "abc" and "abc" call changePassword,
											// "abc" and "abd" show the mismatch toast, and an
											// empty first field stops at the first check.
											if (newpasstex1.equals("")) {
												Toast.makeText(
														ChangePassword.this,
														"请输入密码",
														Toast.LENGTH_SHORT)
														.show();
											} else if (newpasstex2.equals("")) {
												Toast.makeText(
														ChangePassword.this,
														"请输入密码",
														Toast.LENGTH_SHORT)
														.show();
											} else if (newpasstex2
													.equals(newpasstex1)) {
												changePassword(tel, newpasstex1,
														codeNum);
											} else {
												Toast.makeText(
														ChangePassword.this,
														"两次密码不一致",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(ChangePassword.this,
													"验证码输入错误",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							} else {
								Toast.makeText(ChangePassword.this, "该手机号未注册",
										Toast.LENGTH_SHORT).show();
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

	/**
	 * Picks the confirmation text and sets ISLOGINUSER from how tel relates to the stored login
	 * number, then shows a dialog. The GetPwd request is sent only if the user confirms.
	 */
	public void changePassword(final String tel, final String password,
			final String code) {
		// There are three cases: with no stored number, ISLOGINUSER is false and the text says the
		// app returns to login; a stored number equal to tel sets it true; a different number sets
		// it false and warns that this is not the current account.
		if (mobilePhoneNum != null) {
			if (tel.equals(mobilePhoneNum)) {
				toast = "修改成功后将重新登录！确认修改？";
				ISLOGINUSER = true;
			} else {
				toast = "修改的不是当前登陆账户！确认修改？";
				ISLOGINUSER = false;
			}
		} else {
			toast = "修改成功后将回到登录！确认修改？";
			ISLOGINUSER = false;
		}
		alertDialog = new AlertDialog.Builder(this)
				.setMessage(toast)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								final CustomDialogView customDialogView = new CustomDialogView();
								final Dialog dialog = customDialogView
										.createLoadingDialog(ChangePassword.this);
								dialog.show();
								RequestParams params = new RequestParams();
								// The new password travels in the POST body; tel and the verified
								// code go in the query string.
								params.addBodyParameter("PassWord", password);
								String url = httpHead
										+ "/InterFace/BaseInfo.aspx?mcode=GetPwd&Tel="
										+ tel + "&VeryCode=" + code;
								HttpUtils http = new HttpUtils();
								http.send(HttpRequest.HttpMethod.POST, url,
										params,
										new RequestCallBack<String>() {
											@Override
											public void onStart() {
												super.onStart();
											}

											@Override
											public void onLoading(long total,
													long current,
													boolean isUploading) {
												super.onLoading(total, current,
														isUploading);
											}

											@Override
											public void onSuccess(
													ResponseInfo<String> stringResponseInfo) {
												dialog.dismiss();
												Log.e("====changeresult=",
														stringResponseInfo.result);
												JSONObject jsonObject = null;
												try {
													jsonObject = new JSONObject(
															stringResponseInfo.result);
													// This whole-string match catches the reply saying
													// the code and number do not match; the result check
													// below still runs for that reply.
													if (stringResponseInfo.result
															.equals("{\"error\":4,\"msg\":\"验证码与手机号不对应\"}")) {
														Toast.makeText(
																ChangePassword.this,
																" 验证码错误,请重新获取",
																Toast.LENGTH_SHORT)
																.show();
													}
													// result is read as a string and only "0" counts as
													// success. Anything else shows a generic error
													// toast, and a reply without a result key throws and
													// is only printed.
													if (jsonObject.getString(
															"result").equals(
															"0")) {
														if (ISLOGINUSER) {
															SharedPreferences sharedPreferences = getSharedPreferences(
																	"user",
																	MODE_PRIVATE);
															// Clearing removes every entry in "user", including
															// userid, authtoken and tel, so the login screen
															// starts logged out.
															sharedPreferences
																	.edit()
																	.clear()
																	.commit();
															Intent intent = new Intent();
															intent.setClass(
																	ChangePassword.this,
																	SMSLogin.class);
															// This screen is finished and SMSLogin is started in
															// the same handler, so going back from the login
															// screen does not return here.
															finish();
															startActivity(intent);
														} else {
															Toast.makeText(
																	ChangePassword.this,
																	"账户"
																			+ tel
																			+ "修改密码成功",
																	Toast.LENGTH_SHORT)
																	.show();
															finish();
														}

													} else {
														Toast.makeText(
																ChangePassword.this,
																"出错啦！请稍后再试",
																Toast.LENGTH_SHORT)
																.show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onFailure(
													HttpException e, String s) {
												// A failed GetPwd only closes the loading dialog;
												// the screen stays open for another try.
												dialog.dismiss();
											}
										});
							}

						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								// Cancel just closes the confirmation; nothing is sent.
								alertDialog.dismiss();
							}

						}).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		int id = item.getItemId();
		// Home closes the screen and reports the item as handled without calling super; every
		// other item goes to the superclass.
		if (id == android.R.id.home) {
			finish();
			flag = true;
		} else {
			flag = super.onOptionsItemSelected(item);
		}

		return flag;
	}
}
