/*
 * Shows the user's saved items in two tabs, liked goods and collected shops, chosen by a radio
 * group. Each tab change and each onResume calls getCollectionList with a status. It clears the
 * container, shows a loading dialog and POSTs userid, authtoken and status to the server. On
 * success it inflates one row per element of the returned JSON array. Row pictures come from a
 * file under /sdcard/yrksCache when it exists, and otherwise from BitmapWorkerTask, which decodes
 * and saves them off the UI thread. The user values, httpHead, zoom and screen height are read
 * once in onCreate and reused by every request.
 */
package com.qualelor.yrksmall.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.Activity.Act.ActivityDetails;
import com.qualelor.yrksmall.Activity.Goods.GoodsDetails;
import com.qualelor.yrksmall.Bean.CollectionGoodsDtails;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;
import com.qualelor.yrksmall.Tools.ImageDecodeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collection extends ActionBarActivity {

	private List<CollectionGoodsDtails> list;

	/**
	 * Holds every row, the empty-state view and the error text; each load empties it first, so
	 * only one list is ever shown.
	 */
	private LinearLayout container;

	/**
	 * userid falls back to null and authtoken to an empty string when the "user" preferences lack
	 * them; httpHead is the prefix of the request URL.
	 */
	private String userid, authtoken, httpHead;

	/**
	 * zoom is handed to BitmapWorkerTask as a string; height is the screen height in pixels, from
	 * which row height, picture width and the empty-state margin are all derived.
	 */
	private int zoom, height;

	private SharedPreferences mySharedPreferences;
	
	/**
	 * Which list onResume reloads: 1 for liked goods (the list shown first), 2 for collected
	 * shops.
	 */
	private int resumeStatus=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("我的收藏");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green)); // 设置背景
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		userid = mySharedPreferences.getString("userid", null);
		authtoken = mySharedPreferences.getString("authtoken", "");

		SysApplication sysApplication = SysApplication.getInstance();
		httpHead = sysApplication.getHttpHead();
		zoom = sysApplication.getZoom();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Pixel height of the default display; the sizes computed later are fractions of this one
		// number.
		height = metric.heightPixels;

		container = (LinearLayout) findViewById(R.id.container);

		final RadioButton rb_goods = (RadioButton) findViewById(R.id.rb_goods);
		final RadioButton rb_shop = (RadioButton) findViewById(R.id.rb_shop);
		RadioGroup rb_group = (RadioGroup) findViewById(R.id.rb_group);
		// The goods tab is checked before the listener is attached, so this does not fire
		// onCheckedChanged, and the first list is loaded explicitly below.
		rb_goods.setTextColor(getResources().getColor(R.color.green));
		rb_goods.setChecked(true);
		// 修改status 为1 为喜欢的商品列表
		getCollectionList(1);

		// Besides loading the chosen list, each case stores resumeStatus so that returning to the
		// screen reloads the same tab, and swaps the two tab colors.
		rb_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_goods:
					// 修改status 为1 为喜欢的商品列表
					getCollectionList(1);
					resumeStatus=1;
					rb_goods.setTextColor(getResources().getColor(R.color.green));
					rb_shop.setTextColor(getResources().getColor(R.color.gray));
					break;
				case R.id.rb_shop:
					// 修改status 为2 为收藏的店铺列表
					getCollectionList(2);
					resumeStatus=2;
					rb_shop.setTextColor(getResources().getColor(R.color.green));
					rb_goods.setTextColor(getResources().getColor(R.color.gray));
					break;
				}
			}
		});
	}

	/**
	 * Status 1 builds goods rows and 2 builds shop rows; any other value clears the container and
	 * adds no rows, even when the array has elements. Each call creates and shows its own loading
	 * dialog.
	 */
	public void getCollectionList(final int status) {
		// Cleared before the request so the other tab's rows vanish while this one loads.
		container.removeAllViews();
		CustomDialogView customDialogView= new CustomDialogView();
		final Dialog dialog=customDialogView.createLoadingDialog(Collection.this);
		dialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);

		// mcode=GetGuanZhuInfo&userid={userid}&authtoken={authtoken}
		String url = httpHead + "/InterFace/MyGuanZhu.aspx?mcode=GetGuanZhuInfo&authtoken=" + authtoken + "&userid=" + userid + "&status=" + status;
		// The token is masked before logging, while the request itself still carries it.
		Log.e("====love", url.replace("authtoken=" + authtoken, "authtoken=***"));
		HttpUtils http = new HttpUtils();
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
				Log.e("==love list==", stringResponseInfo.result);
				// Dismissed before parsing, so the dialog also closes when the body fails to
				// parse.
				dialog.dismiss();
				try {
					// The body must be a top-level JSON array; anything else throws JSONException,
					// which is only printed and leaves the container empty.
					JSONArray jsonarray = new JSONArray(stringResponseInfo.result);
					if (jsonarray != null) {
						if (jsonarray.length() != 0) {
							// Clearing here makes a later response replace, rather than append to,
							// rows added by an earlier one.
							container.removeAllViews();
							if (status == 1) {
								resumeStatus=1;
								for (int i = 0; i < jsonarray.length(); i++) {
									// Each key is read with getString; a missing key throws
									// JSONException, which ends the loop but keeps the rows
									// already added.
									JSONObject jsonobject = jsonarray.getJSONObject(i);
									final String picurl = jsonobject.getString("MainPic");
									final String productName = jsonobject.getString("productName");
									final String price = jsonobject.getString("Price");
									final String productID = jsonobject.getString("productID");
									final String salePrice = jsonobject.getString("SalePrice");
									final String actDeatilID = jsonobject.getString("ActDeatilID");

									LayoutInflater inflater = getLayoutInflater();
									View view = inflater.inflate(R.layout.collection_item, null);

									final RoundImageView2 pic = new RoundImageView2(Collection.this);
									pic.setType(1);
									pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
									LinearLayout picll = (LinearLayout) view.findViewById(R.id.pic);
									picll.addView(pic, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

									TextView nametv = (TextView) view.findViewById(R.id.name);
									nametv.setSingleLine(true);
									nametv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

									TextView pricetv = (TextView) view.findViewById(R.id.price);
									TextView oldpricetv = (TextView) view.findViewById(R.id.oldprice);

									// Cache name example: "img/abc.jpg" gives last segment
									// "abc.jpg", then "abc", so the path is
									// /sdcard/yrksCache/yrksCacheabc_cropped.jpg.
									String[] temstr = picurl.split("/");
									String[] str = temstr[temstr.length - 1].split("\\.");

									String filepath = "/sdcard/yrksCache/yrksCache" + str[0] + "_cropped.jpg";

									// A cached file is decoded right here on the UI thread;
									// otherwise the task downloads with the picture URL and zoom.
									if (new File(filepath).exists()) {
										Log.e("TAG", "缓存" + filepath);
										Bitmap bm = BitmapFactory.decodeFile(filepath);
										Drawable d = new BitmapDrawable(bm);
										pic.setImageDrawable(d);
									} else {
										Log.e("NOT", filepath);
										BitmapWorkerTask task = new BitmapWorkerTask(pic);
										task.execute(picurl, "" + zoom);
									}
									nametv.setText(productName);
									// When ActDeatilID is "0", only Price is shown; any other
									// value shows SalePrice, with Price struck through in
									// oldprice.
									if (actDeatilID.equals("0")) {
										pricetv.setText("¥" + price);
									} else {
										pricetv.setText("¥" + salePrice);
										oldpricetv.setText("¥" + price);
										oldpricetv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
									}
									// Each row is a sixth of the screen tall, for example 320 px
									// on a 1920 px screen.
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 6);
									lp.setMargins(10, 10, 10, 0);

									// Integer division truncates at each step: 1920 / 25 = 76, 76
									// / 5 = 15, 15 * 2 = 30 px.
									picll.getLayoutParams().width = height / 25 / 5 * 2;

									container.addView(view, lp);

									// The click passes productID and ActDeatilID, both as strings,
									// to the goods screen.
									view.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											Intent i = new Intent();
											i.putExtra("productID", productID);
											i.putExtra("ActDeatilID", actDeatilID);
											i.setClass(Collection.this, GoodsDetails.class);
											startActivity(i);
										}
									});
								}
							} else if (status == 2) {
								resumeStatus=2;
								for (int i = 0; i < jsonarray.length(); i++) {
									JSONObject jsonobject = jsonarray.getJSONObject(i);
									// The casts need GID and CorID to be JSON integers and CorName
									// and MainPic to be strings; otherwise a ClassCastException is
									// thrown, which the JSONException handler does not catch.
									final int gid = (Integer) jsonobject.get("GID");
									final int corID = (Integer) jsonobject.get("CorID");
									final String corName = (String) jsonobject.get("CorName");
									final String mainPic = (String) jsonobject.get("MainPic");
									final int priseNum = jsonobject.getInt("PraiseNum");

									LayoutInflater inflater = getLayoutInflater();
									View view = inflater.inflate(R.layout.collection_item, null);

									final RoundImageView2 pic = new RoundImageView2(Collection.this);
									pic.setType(1);
									pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
									LinearLayout picll = (LinearLayout) view.findViewById(R.id.pic);
									picll.addView(pic, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

									TextView nametv = (TextView) view.findViewById(R.id.name);
									nametv.setSingleLine(true);
									nametv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

									LinearLayout pricell = (LinearLayout) view.findViewById(R.id.pricell);
									TextView tv = (TextView) view.findViewById(R.id.tv);

									String[] temstr = mainPic.split("/");
									String[] str = temstr[temstr.length - 1].split("\\.");

									String filepath = "/sdcard/yrksCache/yrksCache" + str[0] + "_cropped.jpg";

									if (new File(filepath).exists()) {
										Log.e("TAG", "缓存" + filepath);
										Bitmap bm = BitmapFactory.decodeFile(filepath);
										Drawable d = new BitmapDrawable(bm);
										pic.setImageDrawable(d);
									} else {
										Log.e("NOT", filepath);
										BitmapWorkerTask task = new BitmapWorkerTask(pic);
										task.execute(mainPic, "" + zoom);
									}

									// Shop rows reuse the goods layout but show only the company
									// name, in tv.
									tv.setText(corName);
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 6);
									lp.setMargins(10, 10, 10, 0);

									picll.getLayoutParams().width = height / 25 / 5 * 2;

									container.addView(view, lp);
									view.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											Intent i = new Intent();
											// Shop rows open ActivityDetails with baselandFlag
											// true, the company id and corType 2.
											i.putExtra("baselandFlag", true);
											i.putExtra("corID", corID);
											i.putExtra("corType", 2);
											i.setClass(Collection.this, ActivityDetails.class);
											startActivity(i);
										}
									});

								}
							}

						} else {
							// An empty array shows the collection_null layout, pushed down a third
							// of the screen height.
							View collectionnull = View.inflate(Collection.this, R.layout.collection_null, null);
							container.removeAllViews();
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, height / 3, 0, 0);
							container.addView(collectionnull, lp);
						}
					} else {
						View collectionnull = View.inflate(Collection.this, R.layout.collection_null, null);
						container.removeAllViews();
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, height / 3, 0, 0);
						container.addView(collectionnull, lp);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				// On network failure the container is replaced by a single centered text that
				// fills it.
				dialog.dismiss();
				container.removeAllViews();
				TextView tv=new TextView(Collection.this);
				tv.setText("网络未连接");
				tv.setGravity(Gravity.CENTER);
				container.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

			}
		});

	}

	@Override
	protected void onResume() {
		// This also runs right after onCreate, so a second request goes out with the current
		// resumeStatus.
		getCollectionList(resumeStatus);
		// Starts the "Collection" page for analytics; onPause ends it with the same name.
		MobclickAgent.onPageStart("Collection");
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Collection");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action-bar home arrow closes this screen; any other item goes to the default
		// handling.
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * The ImageView is held weakly, so a pending decode does not keep a closed screen's view in
	 * memory.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		/**
		 * Source path of the picture, set when the background work starts.
		 */
		private String data = null;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			data = params[0];
			ImageDecodeUtils imageDecodeUtils = new ImageDecodeUtils();
			// params[0] is the picture path and params[1] is the zoom passed as a string. A
			// non-numeric zoom throws NumberFormatException.
			Bitmap bitmap = imageDecodeUtils.comp(imageDecodeUtils.returnBitmap(data), Integer.parseInt(params[1]));
			// Example: "img/abc.jpg" splits to the segment "abc.jpg", saved under the name "abc".
			String[] temstr = data.split("/");
			// The last segment is cut at its first dot, as the lookup cuts it.
			imageDecodeUtils.saveBitmap(bitmap, "/sdcard/yrksCache", temstr[(temstr.length) - 1].split("\\.")[0]);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap leaves the view without an image, and a view that has already been
			// collected is skipped.
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);

				}
			}
		}
	}

}
