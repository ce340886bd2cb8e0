/*
 * Scan-to-trace screen: it checks for a stored user id, sends the user to login or to the QR
 * scanner, and uses the scanned product code to fetch a batch record. onActivityResult passes the
 * code to getWebContent(String), which fills the header, grade labels and up to five tabs, then
 * starts a worker thread that moves the progress bar and the tracing text through the two
 * Handlers. Each tab maps by position to a FlowID in flowIDlist, and getWebContent(int) loads that
 * flow's HTML into the WebView while webViewDialog is showing. On scroll, the tab RadioGroup moves
 * between two containers so it stays pinned at the top.
 */
package com.qualelor.yrksmall.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.QScan.CaptureActivity;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SMSInterface.SMSLogin;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.TopHeadScrollView;
import com.qualelor.yrksmall.Tools.CustomView.TopHeadScrollView.OnScrollListener;
import com.qualelor.yrksmall.Tools.widget.SaundProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QScanResult extends ActionBarActivity implements OnClickListener,
		 OnScrollListener, OnCheckedChangeListener{
	/**
	 * Read from the "user" preferences with a null default, so null means no logged-in user;
	 * onCreate, onResume and the login result all branch on it.
	 */
	private String id;
	private SharedPreferences mySharedPreferences;
	private LinearLayout content;
	private Button again;
	private TextView textView;
	private BitmapUtils bitmapUtils;
	/**
	 * Defaults to an empty string; it is sent with userid as a body parameter on every flow-detail
	 * request.
	 */
	private String authtoken;
	private String httpHead;
	/**
	 * Static, shared by all instances; it is passed to configTimeout for both requests.
	 */
	private static int outTime ;
	private WebView webview;
	/**
	 * Screen width in pixels, set in setData and used to pick the WebView's initial zoom.
	 */
	private static int width;
	private TextView changeText;
	private ImageView upbutton;
	private RadioGroup radio_group;
	/**
	 * Names for the animated tracing text, taken from the batch reply's listStrName array.
	 */
	private JSONArray listStrName;
	private Message message;
	/**
	 * Runs on the main thread, since it is created with the activity, so the worker thread changes
	 * views only through it: 999 sets the tracing text, 777 hides and 888 shows the scroll-to-top
	 * button.
	 */
	private Handler textHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				// arg1 is the animation step; on the last step (arg1 equal to toalScore) the fixed
				// completion text replaces the random name. When listStrName was null, arg1 stays
				// 0 and obj stays null.
				if (msg.arg1 != toalScore)
					changeText.setText((String) msg.obj);
				else
					changeText.setText("溯源完成");
				break;
			case 777:
				upbutton.setVisibility(View.INVISIBLE);
				break;
			case 888:
				upbutton.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Number of animation steps, from the reply's TotalScore; a zero score becomes 5.
	 */
	private int toalScore=0;
	/**
	 * Only ever grows. Each step sends its value and adds one, so a score of 5 sends 0 to 4, and a
	 * later scan goes on from 5 against a maximum of 100.
	 */
	private int progress = 0;
	private SaundProgressBar mPbar;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int p = msg.what;
			mPbar.setProgress(p);
		}
	};
	/**
	 * Worker-thread animation: each step sends one progress value and three text updates, then
	 * sleeps 100 ms, so a score of 5 takes about half a second. Any JSONException, such as an
	 * index out of range on an empty name list, ends the whole run.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			message = handler.obtainMessage();
			try {
				for (int i = 1; i <= toalScore; i++) {
					message.what = progress++;// 滚动条增加一
					// sendEmptyMessage builds a new message that carries only this what value; the
					// obtained message is used just as a holder.
					handler.sendEmptyMessage(message.what);
					for (int k = 0; k < 3; k++) {
						Message msg = new Message();
						msg.what = 999;
						if (listStrName != null) {
							msg.arg1 = i;
							msg.obj = "溯源中："
									+ listStrName.get((int) (Math.random() * (listStrName.length())));
						}
						textHandler.sendMessage(msg);
					}
					Thread.sleep(100);// 休眠100毫秒
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
	private TopHeadScrollView myScrollView;
	/**
	 * Bottom edge of rlayout, set on window focus; onScroll pins the tabs once scrollY reaches it.
	 */
	private int searchLayoutTop;
	private LinearLayout search01;
	private LinearLayout search02;
	private LinearLayout container;
	private RelativeLayout rlayout;
	/**
	 * FlowIDs in reply order; tab index i loads flowIDlist.get(i).
	 */
	private List<Integer> flowIDlist;
	/**
	 * Loading dialog shown on tab changes and dismissed when the page reaches 100% or the detail
	 * reply cannot be parsed.
	 */
	private Dialog webViewDialog;
	private TextView text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qscan_result);
		setData();
		init();
		textView = (TextView) findViewById(R.id.text);
		again = (Button) findViewById(R.id.again);
		content = (LinearLayout) findViewById(R.id.content);
		content.setVisibility(View.INVISIBLE);
		again.setVisibility(View.INVISIBLE);
		again.setOnClickListener(this);
		
		if (id == null) {
			Intent i = new Intent();
			i.putExtra("after_login_flag", "1");
			i.setClass(QScanResult.this, SMSLogin.class);
			startActivityForResult(i, 101);
		} else if (id != null) {
			Intent i = new Intent();
			i.setClass(QScanResult.this, CaptureActivity.class);
			startActivityForResult(i, 100);
		}
	}

	/**
	 * Configures the action bar, then caches the user id, token, base URL, timeout and screen
	 * width that the request methods read later.
	 */
	private void setData() {
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setTitle("扫一扫结果");
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.color.green));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		mySharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
		id = mySharedPreferences.getString("userid", null);
		authtoken=mySharedPreferences.getString("authtoken", "");
		SysApplication sysApplication=SysApplication.getInstance();
		httpHead=sysApplication.getHttpHead();
		outTime=sysApplication.getOutTime();
		// 获取屏幕的宽度
		WindowManager wm = getWindowManager();
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_unlogin);
		bitmapUtils.configDefaultLoadingImage(R.drawable.user_unlogin);
	}

	@Override
	public void onResume() {
		mySharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
		id = mySharedPreferences.getString("userid", null);
		if (id==null) {
				textView.setText("登陆之后才可操作");
				again.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				again.setText("登陆");
				again.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent();
						i.putExtra("after_login_flag", "1");
						i.setClass(QScanResult.this, SMSLogin.class);
						startActivityForResult(i, 101);
					}
				});
		}
		
		MobclickAgent.onPageStart("QScanResult");
		MobclickAgent.onResume(this);  
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("QScanResult");
		MobclickAgent.onPause(this);
	}
	/**
	 * Shows its own loading dialog, then POSTs with no body parameters; the scanned code goes
	 * unencoded in the query string.
	 */
	public void getWebContent(final String goodscode){
		@SuppressWarnings("deprecation")
		final CustomDialogView  customDialogView=new CustomDialogView();
	    final Dialog dialog=customDialogView.createLoadingDialog(QScanResult.this);
	    dialog.show();
		RequestParams params = new RequestParams();
		String url=httpHead+"/InterFace/BatchInfo.aspx?mcode=GetRichScan13&Code="+goodscode;
		Log.e("====url",url);
		HttpUtils http = new HttpUtils();
		http.configTimeout(outTime);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// 刚开始的时候调用进度是0
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
					@Override
					public void onSuccess(ResponseInfo<String> stringResponseInfo) {
						Log.e("","=="+"qscan="+stringResponseInfo.result);
						dialog.dismiss();
						// finish() has nulled radio_group when the user left before the reply.
						if (isFinishing()) {
							return;
						}
						// Hides the retry button in case an earlier scan or error left it visible.
						content.setVisibility(View.VISIBLE);
						if (again != null)
							again.setVisibility(View.INVISIBLE);
						TextView details_nol = (TextView) findViewById(R.id.details_nol);
						TextView details_name = (TextView) findViewById(R.id.details_name);
						TextView details_grade = (TextView) findViewById(R.id.details_grade);
						LinearLayout gradeContainer = (LinearLayout) findViewById(R.id.gradecontainer);
						try {
							JSONObject object = new JSONObject(stringResponseInfo.result);
							String batchNumber = object.getString("BatchNumber");
							String gradeName = object.getString("GradeName");
							String pBName = object.getString("PBName");
							String totalScoreStr=object.getString("TotalScore");
							toalScore=Integer.parseInt(totalScoreStr);
							if(toalScore==0)
								toalScore=5;
							new Thread(runnable).start();
							// Assigned after the animation thread starts; the runnable checks it
							// for null on each step, so early steps may run without names.
							listStrName=object.getJSONArray("listStrName");
							JSONArray gradeList = object.getJSONArray("GradeList");
							JSONArray productlist = object.getJSONArray("Productlist");
							details_name.setText("品名：" + pBName);
							details_grade.setText("等级：" + gradeName);
							details_nol.setText("批次：" + batchNumber);
							// 添加等级进等级容器
							LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
									0,
									LinearLayout.LayoutParams.WRAP_CONTENT,
									1.0f);
							for (int k = 0; k < gradeList.length(); k++) {
								JSONObject object1 = gradeList.getJSONObject(k);
								String gName = object1.getString("GName");
								TextView textView = new TextView(QScanResult.this);
								textView.setText(gName);
								textView.setGravity(Gravity.RIGHT);
								textView.setTextColor(getResources().getColor(R.color.green));
								textView.setTextSize(13);
								gradeContainer.addView(textView,lp);
							}
							flowIDlist = new ArrayList<Integer>();
							for (int j = 0; j < productlist.length(); j++) {
								JSONObject jsonObject = productlist.getJSONObject(j);
								String typeName = jsonObject.getString("TypeName");
								// Only indexes 0 to 4 label a tab, but every entry, including
								// later ones, adds its FlowID to the list.
								if(j<=4){
									RadioButton childRB = (RadioButton) radio_group.getChildAt(j);
									if (typeName != null)
										childRB.setText(typeName);
									else
										childRB.setText("--");
								}
								int flowID = jsonObject.getInt("FlowID");
								flowIDlist.add(flowID);
								// The first flow is styled as selected and loaded directly without
								// calling check(), so onCheckedChanged does not fire and
								// webViewDialog is not shown for it.
								if(j==0){
									RadioButton childRB = (RadioButton) radio_group.getChildAt(0);
	                                childRB.setTextColor(getResources().getColor(R.color.indexwhite));
	                                childRB.setBackground(getResources().getDrawable(R.color.green));
	                                getWebContent(flowID);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							content.setVisibility(View.INVISIBLE);
							textView.setText("抱歉，暂无此产品溯源信息。");
							again.setVisibility(View.VISIBLE);
							again.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									Intent i = new Intent();
									again.setVisibility(View.INVISIBLE);
									textView.setVisibility(View.INVISIBLE);
									i.setClass(QScanResult.this, CaptureActivity.class);
									startActivityForResult(i, 100);
								}
							});
							textView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						dialog.dismiss();
						textView.setText("亲～网络不太稳定哦");
						textView.setVisibility(View.VISIBLE);
						again.setVisibility(View.VISIBLE);
					}
				});
	}
	/**
	 * Listener set in onCreate; other paths later replace it on the same button with anonymous
	 * listeners.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.again:
			Intent i = new Intent();
			again.setVisibility(View.INVISIBLE);
			textView.setVisibility(View.INVISIBLE);
			i.setClass(QScanResult.this, CaptureActivity.class);
			startActivityForResult(i, 100);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void finish() {
		radio_group=null;
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is a view id; its button's position plus one gives 1..5, and one less is the
		// tab index. A tab without a flow loads nothing.
		checkedId = group.indexOfChild(group.findViewById(checkedId)) + 1;
		switch (checkedId) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			SetRadioButtonCheck(group, checkedId - 1);
			// The size check keeps checkedId - 1 a valid index: with three flows, the fourth tab
			// (checkedId 4) only changes the highlight.
			if(flowIDlist!=null&&flowIDlist.size()>=checkedId){
				webViewDialog.show();
				getWebContent(flowIDlist.get(checkedId - 1));
			}
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void SetRadioButtonCheck(RadioGroup group, int index) {
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (i != index) {
				RadioButton childRB = (RadioButton) group.getChildAt(i);
				childRB.setBackground(getResources().getDrawable(R.color.white));
				childRB.setTextColor(getResources().getColor(R.color.green));
			} else {
				RadioButton childRB = (RadioButton) group.getChildAt(i);
				childRB.setBackground(getResources().getDrawable(R.color.green));
				childRB.setTextColor(getResources().getColor(R.color.indexwhite));
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			searchLayoutTop = rlayout.getBottom();
		}
	}

	/**
	 * Called from onCreate after setContentView, before any callback can use these views. It also
	 * creates the dialog reused for tab loads and registers this activity for tab and scroll
	 * events.
	 */
	private void init() {
		webview = (WebView) this.findViewById(R.id.webview);
		changeText = (TextView) this.findViewById(R.id.changetext);
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		myScrollView = (TopHeadScrollView) findViewById(R.id.topheadscrollview);
		search01 = (LinearLayout) findViewById(R.id.search01);
		search02 = (LinearLayout) findViewById(R.id.search02);
		rlayout = (RelativeLayout) findViewById(R.id.rlayout);
		
		@SuppressWarnings("deprecation")
		final CustomDialogView  customDialogView=new CustomDialogView();
		webViewDialog=customDialogView.createLoadingDialog(QScanResult.this);
		
		radio_group.setOnCheckedChangeListener(this);
		myScrollView.setOnScrollListener(this);
		upbutton = (ImageView) this.findViewById(R.id.upbutton);
		upbutton.setVisibility(View.INVISIBLE);
		upbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myScrollView.scrollTo(0, 0);
			}
		});
		mPbar=(SaundProgressBar)findViewById(R.id.regularprogressbar);
		mPbar.setMax(100);
		Drawable indicator = getResources().getDrawable(R.drawable.flag);
		// Widens the flag indicator's bounds 5 px beyond its own width; the height stays the same.
		Rect bounds = new Rect(0, 0,indicator.getIntrinsicWidth() + 5, indicator.getIntrinsicHeight());
		indicator.setBounds(bounds);
		mPbar.setProgressIndicator(indicator);
		mPbar.setProgress(0);
		mPbar.setVisibility(View.VISIBLE);
	}

	// 滚动时把单选组在两个容器之间移动，实现吸顶效果
	@Override
	public void onScroll(int scrollY) {
		if(scrollY>=searchLayoutTop){
			if(radio_group.getParent()!=search01){
				search02.removeView(radio_group);
				search01.addView(radio_group);
			}
		}else{
			if(radio_group.getParent()!=search02){
				search01.removeView(radio_group);
				search02.addView(radio_group);
			}
		}
	}
	/**
	 * Ends the tab-loading state: the dialog closes once the page reports 100%.
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(newProgress==100){
				webViewDialog.dismiss();
			}
			super.onProgressChanged(view, newProgress);
		}
		
	}; 
	// 获取网页内容
	@SuppressLint("SetJavaScriptEnabled")
	public void getWebContent(int flowID ) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("authtoken", authtoken);
		params.addBodyParameter("userid", id);
		String url=httpHead+"/InterFace/BatchInfo.aspx?mcode=RichThirdDetail&FlowID="+flowID;
		HttpUtils http = new HttpUtils();
		http.configTimeout(outTime);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> stringResponseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
							// The value is discarded, but getString throws when FlowName is
							// missing, so such a reply goes to the catch and the dialog is closed.
							jsonObject.getString("FlowName");
							String content = jsonObject.getString("content");
							webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							// Integer math: a 1080 px wide screen gives 1080*100/600 - 5 = 175
							// percent.
							webview.setInitialScale(width * 100 / 600 - 5);
							// Passed as it is, so a '#' or '%' in the HTML does not cut or garble it.
							webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);// 这种写法可以正确解码
							android.webkit.WebChromeClient webChromeClient=new QScanResult.WebChromeClient();
							webview.setWebChromeClient(webChromeClient);
						} catch (JSONException e) {
							e.printStackTrace();
							if(webViewDialog.isShowing()){
								webViewDialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						if(id==null){
						}else{
							if(webViewDialog.isShowing()){
								webViewDialog.dismiss();
							}
						}
					}
				});
	}
	/**
	 * Multiplies by density and adds 0.5 before truncating, which rounds to nearest for positive
	 * values: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding: 100 px at density 3.0 gives 33.33 + 0.5, so 33 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	/**
	 * Request 100 acts only on scanner result code 100 and reads the "result" extra; request 101
	 * re-reads the user id after login. If login did not set one, nothing happens here and
	 * onResume shows the login prompt.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == 100) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				if (result == null){
					textView.setText("未扫描二维码");
					again.setVisibility(View.VISIBLE);
					again.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent i = new Intent();
							again.setVisibility(View.INVISIBLE);
							textView.setVisibility(View.INVISIBLE);
							i.setClass(QScanResult.this, CaptureActivity.class);
							startActivityForResult(i, 100);
						}
					});
					textView.setVisibility(View.VISIBLE);
				}
				else {
					// Exactly two parts means the marker occurs once with text after it:
					// "x?productcode=AB12" yields "AB12". A marker at the end gives one part,
					// because split drops trailing empty strings, and two markers give three
					// parts; both count as unsupported.
					String[] strings=result.split("productcode=");
					if(strings.length==2){
						getWebContent(strings[1]);
					}else{
						textView.setText("抱歉，暂不支持外部产品二维码扫描。");
						again.setVisibility(View.VISIBLE);
						again.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent i = new Intent();
								again.setVisibility(View.INVISIBLE);
								textView.setVisibility(View.INVISIBLE);
								i.setClass(QScanResult.this, CaptureActivity.class);
								startActivityForResult(i, 100);
							}
						});
						textView.setVisibility(View.VISIBLE);
					}
				}
			}
		} else if (requestCode == 101) {
			// Login may have written the id to preferences, so it is read again before offering
			// the scan button.
			mySharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
			id = mySharedPreferences.getString("userid", null);
			if (id != null) {
				textView.setText("产品溯源信息点点按钮扫一扫就能看到啦～");
				again.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				again.setText("去扫扫");
				again.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(QScanResult.this, CaptureActivity.class);
						startActivityForResult(i, 100);
					}
				});
			}
		}
	}
}
