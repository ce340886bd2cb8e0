/*
 * Shows one product's details screen. onCreate reads the login from the "user" preferences and the
 * product ids from the intent, then counts the quantities in the local cart database for the cart
 * badge and starts getGoodsDetails. That request's success callback fills the slideshow, prices,
 * comments and description, and wires every button; those handlers read the shared goods and
 * buynow lists it builds. Favourite state is read and changed through isLove, love and cancleLove,
 * buying goes through an order check and submit, and a background thread downloads the image that
 * the share board uses. onRestart repeats the load after login, and finish resets the fields.
 */
package com.qualelor.yrksmall.Activity.Goods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jauker.widget.BadgeView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.qualelor.yrksmall.Activity.Collection;
import com.qualelor.yrksmall.Activity.Comment.MoreComments;
import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.Activity.SubmitOrder;
import com.qualelor.yrksmall.Bean.DBGoodsDetails;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SMSInterface.SMSLogin;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;
import com.qualelor.yrksmall.Tools.CustomView.ScrollViewContainer;
import com.qualelor.yrksmall.VS.GoodsDetailSlideShowView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetails extends ActionBarActivity {
	/**
	 * Holds the "user" preferences, which are read again in onRestart so a login made in another
	 * screen takes effect here.
	 */
	private SharedPreferences mySharedPreferences;
	/**
	 * A null userid means nobody is logged in, and every purchase or favourite action then opens
	 * the login screen; authtoken falls back to an empty string and is put into the request URLs.
	 */
	private String userid, authtoken, httpHead;
	private TextView name, price;
	/**
	 * Product fields in a fixed order (index 0 productID, 1 MainPic, 2 productName, 3 Status, 4
	 * Price, 5 ActDeatilID, 6 PCount, 7 BuyCount, 8 UnitDes, 9 OtherPic, 10 httpUrl, 11 SalePrice,
	 * 12 CorID). The click handlers read it by index, so it must stay in step with the adds in the
	 * success callback.
	 */
	private ArrayList<String> goods;
	/**
	 * Raw JSON text of the last details response.
	 */
	private String details;
	// 查看全部评价按钮
	private Button checkCommnet;
	// 评价文字
	private TextView pjtext;
	/**
	 * Handle on the local cart database; rows are DBGoodsDetails, each holding a quantity as a
	 * string.
	 */
	private DbUtils dbUtils;
	/**
	 * Slideshow URLs (main picture first, then each OtherPic piece), rebuilt on each successful
	 * load.
	 */
	private ArrayList<String> urllist;
	private GoodsDetailSlideShowView customviewpager;
	private ImageView loveiamge;
	private LinearLayout lovell;
	private TextView lovetext;
	/**
	 * Root content that stays invisible until the details response arrives, so no empty fields
	 * show.
	 */
	private RelativeLayout gd;
	/**
	 * True when the server reports this product as a favourite; the favourite row uses it to
	 * choose between adding and removing.
	 */
	private boolean IS_LOVED;
	/**
	 * Intent flag: when true, adding to the cart sets result 111 with isRefresh so the calling
	 * screen can reload its list.
	 */
	private boolean startForDB = false;
	/**
	 * Intent flag: when true, every login redirect carries after_login_flag "3".
	 */
	private boolean iscart = false;
	/**
	 * Product and activity ids from the intent, sent with the details request; activity id "0"
	 * means a normal price, any other number a sale-price item.
	 */
	private String productID;
	private String actDeatilID;
	private ImageView cart;
private UMShareAPI mShareAPI ;
	
	private BadgeView badgeView;
	/**
	 * Sum of all quantities in the cart database, shown on the badge and raised by one on each
	 * add.
	 */
	private int all_size;
	/**
	 * Screen width in pixels, set in onCreate before CommentInit and the description scaling use
	 * it.
	 */
	private int width;
	private Dialog dialog;
	/**
	 * Set to 1 when the order check returns error 0 and to 2 for any other code, then passed to
	 * the order screen as "isfrist".
	 */
	private int first_flag;
	private WebView webView;
	/**
	 * 评价部分
	 */
	private BitmapUtils bitmapUtils, picBitmapUtils;
	/**
	 * mLP gives each comment full width and a 20px bottom gap; mPicLP is a square cell sized from
	 * the screen width.
	 */
	private LinearLayout.LayoutParams mLP, mPicLP;

	private LinearLayout pjContainer;

	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GoodsDetails");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GoodsDetails");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_details);
		ActionBar mActionBar = getSupportActionBar();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Width must be known before CommentInit below, which sizes picture cells from it.
		width = metric.widthPixels;

		mActionBar.setTitle("商品详情");
		mActionBar.setBackgroundDrawable(this.getResources().getDrawable(
				R.color.green));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		gd = (RelativeLayout) findViewById(R.id.gd);
		// Hidden until getGoodsDetails succeeds.
		gd.setVisibility(View.INVISIBLE);
		customviewpager = (GoodsDetailSlideShowView) findViewById(R.id.customviewpager);

		lovell = (LinearLayout) findViewById(R.id.lovell);
		loveiamge = (ImageView) findViewById(R.id.loveimage);
		lovetext = (TextView) findViewById(R.id.lovetext);
		checkCommnet = (Button) findViewById(R.id.morepj);
		checkCommnet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(GoodsDetails.this, MoreComments.class);
				// The intent may carry no productID; the comments screen then gets "0".
				if (productID != null) {
					i.putExtra("proID", productID);
				} else {
					i.putExtra("proID", "0");
				}
				startActivity(i);
			}
		});
		mShareAPI = UMShareAPI.get( this );

		mySharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		// A missing userid stays null, which the click handlers treat as logged out.
		userid = mySharedPreferences.getString("userid", null);
		authtoken = mySharedPreferences.getString("authtoken", "");
		httpHead = SysApplication.getInstance().getHttpHead();
		Intent intent = getIntent();
		// Missing extras fall back to false or null; a null productID is still put into the
		// request URL.
		startForDB = intent.getBooleanExtra("startForDB", false);
		productID = intent.getStringExtra("productID");
		actDeatilID = intent.getStringExtra("ActDeatilID");
		iscart = intent.getBooleanExtra("iscart", false);
		cart = (ImageView) findViewById(R.id.cart);

		badgeView = new BadgeView(GoodsDetails.this);
		/**
		 * 购物车列表
		 */
		dbUtils = DbUtils.create(this, "DBGoodsDetails");

		try {
			// Sums the stored quantities for the badge. For rows with sizes "60" and "45",
			// all_size becomes 105 and the badge shows "99+"; for 3 it shows 3. A size that is not
			// a number throws NumberFormatException here.
			List<DBGoodsDetails> goodsObject = dbUtils.findAll(Selector
					.from(DBGoodsDetails.class));
			if (goodsObject != null) {
				for (int i = 0; i < goodsObject.size(); ++i) {
					int size = Integer.parseInt(goodsObject.get(i).getSize());
					all_size = all_size + size;
				}

				badgeView.setTargetView(cart);
				badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
				badgeView.setTextSize(7);
				// Badge text is capped at "99+" for more than 99 items.
				if (all_size > 99) {
					badgeView.setText("99+");
				} else {
					badgeView.setBadgeCount(all_size);
				}
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		// Runs before the request starts, because the success callback adds comment views to
		// pjContainer and uses the layout params built here.
		CommentInit();
		CustomDialogView customDialogView = new CustomDialogView();
		// Created before getGoodsDetails, which shows it at once and dismisses it when the reply
		// arrives.
		dialog = customDialogView.createLoadingDialog(GoodsDetails.this);
		getGoodsDetails(userid, productID, actDeatilID);

		GoodsDetailSlideShowView goodsDetailSlideShowView = (GoodsDetailSlideShowView) findViewById(R.id.customviewpager);
		// urllist is still null at this point; the success callback later sets the real list on
		// the same slideshow view.
		goodsDetailSlideShowView.setImageUrlList(urllist);

		TextView oldprice = (TextView) findViewById(R.id.oldprice);
		// Strike-through marks the old price, which the success callback fills only for sale-price
		// items.
		oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// package scroll moving
		ScrollViewContainer mScrollViewContainer = (ScrollViewContainer) findViewById(R.id.scrollview);
		mScrollViewContainer.setUpflag(1);

		final ScrollView scrollView2 = (ScrollView) findViewById(R.id.scrollview2);

		final ImageView upbutton = (ImageView) findViewById(R.id.upbutton);
		mScrollViewContainer.setImg(upbutton);

		upbutton.setVisibility(View.INVISIBLE);
		// Jumps the lower scroll view back to its top.
		upbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollView2.scrollTo(0, 0);
			}
		});

	}

	/**
	 * 评价初始化
	 */
	private void CommentInit() {
		// Binds the comment area and sets up its avatar and picture loaders; the success callback
		// fills it.
		pjtext = (TextView) findViewById(R.id.pjtext);
		pjContainer = (LinearLayout) findViewById(R.id.pjcontainer);

		// Avatar loader: the placeholder image is shown both while loading and when loading fails.
		bitmapUtils = new BitmapUtils(GoodsDetails.this);
		bitmapUtils.configDefaultLoadingImage(getResources().getDrawable(
				R.drawable.user_unlogin));
		bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(
				R.drawable.user_unlogin));

		// Separate loader with its own placeholder for comment pictures.
		picBitmapUtils = new BitmapUtils(this);
		picBitmapUtils.configDefaultLoadingImage(getResources().getDrawable(
				R.drawable.loading_pic));
		picBitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(
				R.drawable.loading_pic));

		mLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLP.setMargins(0, 0, 0, 20);

		// Five square cells with 200px left over for margins: a width of 1080 gives (1080 - 200) /
		// 5 = 176px cells.
		int picWidth = (width - 200) / 5;
		mPicLP = new LinearLayout.LayoutParams(picWidth, picWidth);
		mPicLP.setMargins(0, 0, 20, 0);
	}

	/**
	 * Shows the loading dialog, posts GetProductDeatil with the product and activity ids, and on
	 * success parses the reply, fills the screen and attaches every click handler. id is the
	 * userid at call time, and the buy handler uses it in its URLs, so a reload after login gives
	 * handlers the new id.
	 */
	public void getGoodsDetails(final String id, String productID,
			String actDeatilID) {
		dialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mcode", "GetProductDeatil");
		params.addBodyParameter("productID", productID);
		params.addBodyParameter("ActDeatilID", actDeatilID);
		String url = httpHead + "/InterFace/Product.aspx?mcode=GetProductDeatil"
				+ "&productID=" + productID + "&ActDeatilID=" + actDeatilID;
		Log.e("", url);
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
						// Dismissed before the finishing check so the dialog never outlives the
						// screen.
						dialog.dismiss();
						// finish() has nulled the views when the user left before the reply.
						if (isFinishing()) {
							return;
						}
						if (gd != null) {
							gd.setVisibility(View.VISIBLE);
						}
						Log.e("==goodsdetails==", "" + stringResponseInfo.result);
						details = stringResponseInfo.result;
						// New lists on every load, so a reload from onRestart replaces earlier
						// values instead of appending to them.
						goods = new ArrayList<String>();
						buynow = new ArrayList<String>();
						final ArrayList<String> imageUrlList = new ArrayList<String>();
						try {
							// Every key read below must be present in the response. getString
							// throws JSONException for a missing key, which ends the load as a
							// failure would, because the code after the catch indexes goods
							// directly.
							JSONObject obj = new JSONObject(details);

							WeakReference<String> productID = new WeakReference<String>(
									obj.getString("productID"));
							WeakReference<String> mainPic = new WeakReference<String>(
									obj.getString("MainPic"));
							WeakReference<String> productName = new WeakReference<String>(
									obj.getString("productName"));
							WeakReference<String> gprice = new WeakReference<String>(
									obj.getString("Price"));
							WeakReference<String> sprice = new WeakReference<String>(
									obj.getString("SalePrice"));
							WeakReference<String> status = new WeakReference<String>(
									obj.getString("Status"));
							WeakReference<String> actDeatilID = new WeakReference<String>(
									obj.getString("ActDeatilID"));
							WeakReference<String> pCount = new WeakReference<String>(
									obj.getString("PCount"));
							WeakReference<String> buyCount = new WeakReference<String>(
									obj.getString("BuyCount"));
							WeakReference<String> unitDes = new WeakReference<String>(
									obj.getString("UnitDes"));
							WeakReference<String> otherPic = new WeakReference<String>(
									obj.getString("OtherPic"));
							WeakReference<String> httpUrl = new WeakReference<String>(
									obj.getString("httpUrl"));
							WeakReference<String> origin = new WeakReference<String>(
									obj.getString("Origin"));
							WeakReference<String> specification = new WeakReference<String>(
									obj.getString("Specification"));
							WeakReference<String> method = new WeakReference<String>(
									obj.getString("Method"));
							WeakReference<String> corID = new WeakReference<String>(
									obj.getString("CorID"));

							// The Comment object supplies TotalNum (shown on the button) and
							// listComment (the comments shown inline).
							JSONObject comment = obj.getJSONObject("Comment");
							int totalNum = comment.getInt("TotalNum");
							JSONArray listComment = comment
									.getJSONArray("listComment");
							// With no comments, the button and heading collapse to zero height;
							// views are cleared in both branches so a reload does not duplicate
							// items.
							if (listComment.length() == 0) {
								pjContainer.removeAllViews();
								checkCommnet.getLayoutParams().height = 0;
								pjtext.getLayoutParams().height = 0;
							} else {
								pjContainer.removeAllViews();
								// A TotalNum of 0 keeps the button's layout text.
								if (totalNum != 0) {
									checkCommnet.setText("查看全部评价(" + totalNum
											+ ")");
								}
								for (int p = 0; p < listComment.length(); p++) {
									JSONObject object = listComment
											.getJSONObject(p);
									String operatorName = object
											.getString("OperatorName");
									String contents = object
											.getString("Contents");
									String ctime = object
											.getString("Ctime");
									String description = object
											.getString("Description");
									String img = object.getString("Img");
									String isGuest = object
											.getString("IsGuest");
									String pichttpUrl = object
											.getString("httpUrl");
									String avatar = object
											.getString("Avatar");
									// Order matters: setItemView reads index 0 name, 1 contents, 2
									// time, 5 guest flag and 7 avatar URL.
									ArrayList<String> proMsg = new ArrayList<String>();
									proMsg.add(operatorName);
									proMsg.add(contents);
									proMsg.add(ctime);
									proMsg.add(description);
									proMsg.add(img);
									proMsg.add(isGuest);
									proMsg.add(pichttpUrl);
									proMsg.add(avatar);
									setItemView(proMsg);

								}

							}

							// Buy-now entry: product id, quantity "1", activity id, CorID; submit
							// joins these with commas, e.g. "12,1,0,5".
							buynow.add(0, productID.get());
							buynow.add(1, "1");
							buynow.add(2, actDeatilID.get());
							buynow.add(3, corID.get());

							// Adds fields in the index order the handlers rely on (see the goods
							// field).
							goods.add(productID.get());
							goods.add(mainPic.get());
							goods.add(productName.get());
							goods.add(status.get());
							goods.add(gprice.get());
							goods.add(actDeatilID.get());
							goods.add(pCount.get());
							goods.add(buyCount.get());
							goods.add(unitDes.get());
							goods.add(otherPic.get());
							goods.add(httpUrl.get());
							goods.add(sprice.get());
							goods.add(corID.get());

							// Shows origin, specification and storage method lines; the else
							// branch puts a centred placeholder in the origin line.
							TextView origintv = (TextView) findViewById(R.id.origin);
							if (origin != null) {
								origintv.setText("产地：" + origin.get());

								TextView specificationtv = (TextView) findViewById(R.id.specification);
								TextView methodtv = (TextView) findViewById(R.id.method);
								specificationtv.setText("规格："
										+ specification.get());
								methodtv.setText("储藏方式：" + method.get());
							} else {
								origintv.setText("暂无");
								origintv.setGravity(Gravity.CENTER);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}

						// Favourite state is only asked for when logged in; otherwise the row
						// keeps its layout default.
						if (userid != null) {
							isLove(goods.get(0));
						}

						// Favourite row: logged out opens login, otherwise removes or adds the
						// favourite depending on IS_LOVED.
						lovell.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (userid == null) {
									Intent i = new Intent();
									if (iscart) {
										i.putExtra("after_login_flag", "3");
									}
									i.setClass(GoodsDetails.this,
											SMSLogin.class);
									startActivity(i);
								} else {
									if (userid != null) {
										if (IS_LOVED) {
											cancleLove(goods.get(0));
										} else {
											love(goods.get(0), true);
										}

									}
								}
							}
						});

						// Slideshow URLs are httpUrl + MainPic, then httpUrl + each piece of
						// OtherPic split on '|'. For OtherPic "a.jpg|b.jpg" the list has three
						// URLs; an empty OtherPic splits to one empty piece, which the length
						// check skips.
						String httpUrl = goods.get(10);
						String mainPic = goods.get(1);
						imageUrlList.add(0, httpUrl + mainPic);
						String otherPic = goods.get(9);
						String[] otherUrl = otherPic.split("\\|");

						if (otherUrl[0].length() != 0) {
							for (int i = 0; i < otherUrl.length; i++) {
								String url = otherUrl[i];
								imageUrlList.add(httpUrl + url);
							}
						}
						customviewpager.setImageUrlList(imageUrlList);
						customviewpager.initData();

						// Downloads the main picture off the UI thread for sharing; until it
						// finishes, shareBm is null and the share board falls back to the launcher
						// icon.
						new Thread(new Runnable() {

							@Override
							public void run() {
								shareName = goods.get(2);
								shareBm = returnBitmap(httpUrl + mainPic);
							}
						}).start();
						name = (TextView) findViewById(R.id.name);
						price = (TextView) findViewById(R.id.price);
						name.setText(goods.get(2));
						// Uses the activity id this load was requested with. For a non-zero
						// activity id and a non-zero SalePrice, price shows SalePrice and the
						// old-price line shows Price; for SalePrice 0 it shows Price with a greyed
						// sold-out note. Activity id 0 shows Price only.
						if (Integer.parseInt(actDeatilID) != 0) {
							if (Double.parseDouble(goods.get(11)) != 0) {
								price.setText(goods.get(11));
								TextView oldprice = (TextView) findViewById(R.id.oldprice);
								oldprice.setText("原价:¥" + goods.get(4));
							} else if (Double.parseDouble(goods.get(11)) == 0) {
								price.setText(goods.get(4));
								TextView oldprice = (TextView) findViewById(R.id.oldprice);
								oldprice.setText("活动商品已售完");
								oldprice.setTextSize(14);
								oldprice.setTextColor(getResources().getColor(
										R.color.indexgray));
							}
						} else {
							price.setText(goods.get(4));
						}
						TextView saled = (TextView) findViewById(R.id.saled);
						// BuyCount is shown as the sold count and UnitDes as the unit line.
						saled.setText("已售:" + goods.get(7));
						TextView type = (TextView) findViewById(R.id.type);
						type.setText(goods.get(8));
						urllist = new ArrayList<String>();
						String mainpic = goods.get(10) + goods.get(1);
						urllist.add(0, mainpic);
						// Unlike the slideshow list above, this loop adds a URL for every split
						// piece, with the main picture kept at index 0.
						String[] otherurls = goods.get(9).split("\\|");
						for (int i = 0; i < otherurls.length; i++) {
							String otherurl = goods.get(10) + otherurls[i];
							urllist.add(i + 1, otherurl);
						}
						// Tapping the name opens the picture details screen with type "1", the
						// same as the checkpicdetails row.
						name.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent();
								i.putExtra("productID", goods.get(0));
								i.putExtra("type", "1");
								i.setClass(GoodsDetails.this,
										GoodsPicDtail.class);
								startActivity(i);
							}
						});
						cart.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Clears the "intentflag" preferences and stores flag "3" before
								// opening the home screen on its cart tab.
								SharedPreferences mySharedPreferences = getSharedPreferences(
										"intentflag", Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = mySharedPreferences
										.edit();
								editor.clear();
								editor.putString("flag", "3");
								editor.commit();
								Intent intent = new Intent();
								intent.putExtra("fragCode", "cart");
								intent.setClass(GoodsDetails.this, Index.class);
								startActivity(intent);
							}
						});
						// Add to cart: needs a login and a PCount above 0; it then animates and
						// bumps the badge and updates the local cart row.
						Button addShoppingCart = (Button) findViewById(R.id.addshopicart);
						addShoppingCart.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (userid == null) {
									Intent i = new Intent();
									if (iscart) {
										i.putExtra("after_login_flag", "3");
									}
									i.setClass(GoodsDetails.this,
											SMSLogin.class);
									startActivity(i);
								} else {
									if (userid != null) {
										int stock = Integer.parseInt(goods
												.get(6));
										if (stock > 0) {
											Animation scaleAnimation = AnimationUtils
													.loadAnimation(
															GoodsDetails.this,
															R.anim.scaleanimation);
											badgeView
													.setAnimation(scaleAnimation);
											scaleAnimation.start();
											// The badge is raised before the database write, so it
											// still counts the add if that write throws.
											all_size = all_size + 1;
											badgeView.setTargetView(cart);
											badgeView.setBadgeGravity(Gravity.RIGHT
													| Gravity.TOP);
											badgeView.setTextSize(7);
											if (all_size > 99) {
												badgeView.setText("99+");
											} else {
												badgeView
														.setBadgeCount(all_size);
											}

											try {
												Log.e("TAG", goods.toString());
												// Looks up an existing row by product name, not by
												// id.
												List<DBGoodsDetails> entity = dbUtils.findAll(Selector
														.from(DBGoodsDetails.class)
														.where("productName",
																"=",
																goods.get(2)));
												if (entity != null) {
													// No row yet: saves a new one with quantity "1",
													// using Price for activity id 0 and SalePrice
													// otherwise.
													if (entity.isEmpty()) {
														DBGoodsDetails dbGoodsDetails = new DBGoodsDetails();
														dbGoodsDetails
																.setProductName(goods
																		.get(2));
														dbGoodsDetails
																.setProductID(goods
																		.get(0));
														dbGoodsDetails
																.setMainPic(goods
																		.get(1));
														if (Integer
																.parseInt(actDeatilID) == 0) {
															dbGoodsDetails
															.setPrice(goods
																	.get(4));
														} else {
															dbGoodsDetails
															.setPrice(goods
																	.get(11));
														}
														
														dbGoodsDetails
																.setActDeatilID(goods
																		.get(5));
														dbGoodsDetails
																.setUnitDes(goods
																		.get(8));
														dbGoodsDetails
																.setSize("1");
														dbGoodsDetails
														.setCorID(goods.get(12));
														
														dbUtils.save(dbGoodsDetails);
													} else {
														// Existing row: reads its quantity, deletes it and
														// saves a replacement with quantity + 1; a stored
														// "2" becomes "3".
														int size = Integer
																.parseInt(entity.get(
																		0)
																		.getSize());
														DBGoodsDetails dbGoodsDetails = new DBGoodsDetails();
														dbUtils.deleteById(
																DBGoodsDetails.class,
																entity.get(0)
																		.getId());
														dbGoodsDetails
																.setProductName(goods
																		.get(2));
														dbGoodsDetails
																.setProductID(goods
																		.get(0));
														dbGoodsDetails
																.setMainPic(goods
																		.get(1));
														if (Integer
																.parseInt(actDeatilID) == 0) {
														dbGoodsDetails
																.setPrice(goods
																		.get(4));
														}else{
															dbGoodsDetails
															.setPrice(goods
																	.get(11));
														}
														
														dbGoodsDetails
																.setActDeatilID(goods
																		.get(5));
														dbGoodsDetails
																.setSize((size + 1)
																		+ "");
														dbGoodsDetails
																.setUnitDes(goods
																		.get(8));
														dbGoodsDetails
														.setCorID(goods.get(12));
														dbUtils.save(dbGoodsDetails);
													}
												} else {
													// A null result is handled like an empty one and
													// saves a new row with quantity "1".
													DBGoodsDetails dbGoodsDetails = new DBGoodsDetails();
													dbGoodsDetails
															.setProductName(goods
																	.get(2));
													dbGoodsDetails
															.setProductID(goods
																	.get(0));
													dbGoodsDetails
															.setMainPic(goods
																	.get(1));
													if (Integer
															.parseInt(actDeatilID) == 0) {
														dbGoodsDetails
																.setPrice(goods
																		.get(4));
													} else {
														dbGoodsDetails
																.setPrice(goods
																		.get(11));
													}
													dbGoodsDetails
															.setActDeatilID(goods
																	.get(5));
													dbGoodsDetails
															.setSize("1");
													dbGoodsDetails
															.setUnitDes(goods
																	.get(8));
													dbGoodsDetails
													.setCorID(goods.get(12));
													dbUtils.save(dbGoodsDetails);
												}
											} catch (DbException e) {
												e.printStackTrace();
											}

											// Set after each successful add, so the calling screen
											// sees isRefresh when this one closes.
											if (startForDB) {
												Intent i = new Intent();
												i.putExtra("isRefresh", true);
												GoodsDetails.this.setResult(
														111, i);
											}
											Toast.makeText(GoodsDetails.this,
													"加入购物车成功",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(GoodsDetails.this,
													"库存不足", Toast.LENGTH_SHORT)
													.show();
										}

									}
								}
							}
						});
						ImageView love = (ImageView) findViewById(R.id.love);
						LinearLayout canknow = (LinearLayout) findViewById(R.id.canknow);
						// The canknow row is collapsed to zero height; its click handler below
						// opens type "7".
						canknow.getLayoutParams().height = 0;
						LinearLayout checkpicdetails = (LinearLayout) findViewById(R.id.checkpicdetails);
						Button buy = (Button) findViewById(R.id.buy);
						// Buy now: needs a login and stock, then asks the server (IsFirst) which
						// value to pass on, then calls submit with buynow.
						buy.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (userid == null) {
									Intent i = new Intent();
									if (iscart) {
										i.putExtra("after_login_flag", "3");
									}
									i.setClass(GoodsDetails.this,
											SMSLogin.class);
									startActivity(i);
								} else {
									if (userid != null) {
										int stock = Integer.parseInt(goods
												.get(6));
										if (stock > 0) {
											RequestParams params = new RequestParams();
											String url = httpHead
													+ "/InterFace/Order.aspx?authtoken="
													+ authtoken + "&userid="
													+ id
													+ "&mcode=IsFirst";
											HttpUtils http = new HttpUtils();
											http.send(
													HttpRequest.HttpMethod.POST,
													url,
													params,
													new RequestCallBack<String>() {

														@Override
														public void onStart() {
															super.onStart();
														}

														@Override
														public void onLoading(
																long total,
																long current,
																boolean isUploading) {
															super.onLoading(
																	total,
																	current,
																	isUploading);
														}

														@Override
														public void onSuccess(
																ResponseInfo<String> stringResponseInfo) {
															try {
																JSONObject obj = new JSONObject(
																		stringResponseInfo.result);
																int error = obj
																		.getInt("error");
																// Error 0 maps to first_flag 1 and every other code
																// to 2; a reply without "error" throws and submit is
																// skipped.
																switch (error) {
																case 0:
																	first_flag = 1;
																	break;
																default:
																	first_flag = 2;
																	break;
																}
																submit(id,
																		buynow,
																		first_flag);
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}

														@Override
														public void onFailure(
																HttpException e,
																String s) {

														}
													});
										} else {
											Toast.makeText(GoodsDetails.this,
													"库存不足", Toast.LENGTH_SHORT)
													.show();
										}

									}
								}
							}
						});

						canknow.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent();
								i.putExtra("productID", goods.get(0));
								i.putExtra("type", "7");
								i.setClass(GoodsDetails.this,
										GoodsPicDtail.class);
								startActivity(i);
							}
						});

						checkpicdetails.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent();
								i.putExtra("productID", goods.get(0));
								i.putExtra("type", "1");
								i.setClass(GoodsDetails.this,
										GoodsPicDtail.class);
								startActivity(i);
							}
						});

						// The heart icon opens the favourites list screen rather than toggling the
						// favourite.
						love.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (userid == null) {
									Intent i = new Intent();
									if (iscart) {
										i.putExtra("after_login_flag", "3");
									}
									i.setClass(GoodsDetails.this,
											SMSLogin.class);
									startActivity(i);
								} else {
									if (userid != null) {
										Intent intent = new Intent();
										intent.setClass(GoodsDetails.this,
												Collection.class);
										startActivity(intent);
									}
								}
							}
						});

						// Description HTML is fetched last, with type "1" and the product id from
						// the reply.
						getWebViewDes("1", goods.get(0));
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// On failure only the dialog goes away; gd stays invisible.
						dialog.dismiss();
					}
				});
	}

	/**
	 * 设置评论项
	 * 
	 * @param itemArr
	 */
	private void setItemView(ArrayList<String> itemArr) {

		// 把单个用户的评价放到该变量中
		View mItemView = getLayoutInflater().inflate(
				R.layout.comment_goodsitem, null);

		LinearLayout itemLL = (LinearLayout) mItemView
				.findViewById(R.id.itemll);
		itemLL.setBackgroundColor(getResources().getColor(R.color.transparent));
		// 整个分数评价
		RatingBar bar = (RatingBar) mItemView.findViewById(R.id.rating);
		// 头像
		RoundImageView2 usericon = (RoundImageView2) mItemView
				.findViewById(R.id.usericon);
		// 用户名
		TextView username = (TextView) mItemView.findViewById(R.id.username);
		// 评论内容
		TextView commenttext = (TextView) mItemView
				.findViewById(R.id.commenttext);
		// 发帖时间
		TextView ctime = (TextView) mItemView.findViewById(R.id.ctime);
		LinearLayout picContainer = (LinearLayout) mItemView
				.findViewById(R.id.piccontainer);

		if (itemArr.get(5).equals("1")) {
			usericon.setImageResource(R.drawable.user_unlogin);
		} else {
			// Non-guest comments load the avatar URL through bitmapUtils, which shows its
			// placeholder while loading and on failure.
			bitmapUtils.display(usericon, itemArr.get(7));
		}

		username.setText(itemArr.get(0));
		commenttext.setText(itemArr.get(1));
		ctime.setText(itemArr.get(2));
		// The picture row is collapsed to zero height, so comment pictures never show here.
		picContainer.getLayoutParams().height = 0;
		// 将单条评价添加到整个评价列表中
		pjContainer.addView(mItemView, mLP);

	}

	/**
	 * Filled by each details load and read by the buy handler; stays null until the first success.
	 */
	ArrayList<String> buynow = null;
	/**
	 * Written by the download thread and read by the share board; null until the download
	 * succeeds.
	 */
	private Bitmap shareBm;

	/**
	 * 提交立即购买的商品，成功后进入订单确认页
	 */
	public void submit(final String id, ArrayList<String> buynow,
			final int firstflag) {
		// With a null buynow, strList is sent empty.
		StringBuffer stringBuffer = new StringBuffer();
		if (buynow != null) {
			stringBuffer.append(buynow.get(0) + "," + buynow.get(1) + ","
					+ buynow.get(2) + "," + buynow.get(3));
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("authtoken", authtoken);
		params.addBodyParameter("mcode", "AddShopCart");
		params.addBodyParameter("userid", id);
		params.addBodyParameter("strList", stringBuffer.toString());
		// The same values go both in the body and in the query string.
		String url = httpHead + "/InterFace/Order.aspx?authtoken=" + authtoken
				+ "&mcode=AddShopCart" + "&userid=" + id + "&strList="
				+ stringBuffer.toString();
		Log.e("====buy now", stringBuffer.toString());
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
						Log.e("=====buynow:", stringResponseInfo.result);
						int result;
						try {
							JSONObject jsonObject = new JSONObject(
									stringResponseInfo.result);
							result = jsonObject.getInt("error");
							// Error 0 opens the order confirmation screen with firstflag as
							// "isfrist"; codes 1 to 4 show a toast each, and any other code does
							// nothing.
							if (result == 0) {
								Intent intent = new Intent();
								intent.putExtra("isfrist", firstflag);
								intent.setClass(GoodsDetails.this,
										SubmitOrder.class);
								startActivity(intent);
							} else if (result == 1) {
								Toast.makeText(GoodsDetails.this, "异常，请稍后再试",
										Toast.LENGTH_SHORT).show();
							} else if (result == 2) {
								Toast.makeText(GoodsDetails.this, "商品库存不足",
										Toast.LENGTH_SHORT).show();
							} else if (result == 3) {
								Toast.makeText(GoodsDetails.this, "商品库存不足",
										Toast.LENGTH_SHORT).show();
							} else if (result == 4) {
								Toast.makeText(GoodsDetails.this,
										"购物车数据有问题，请重新添加", Toast.LENGTH_SHORT)
										.show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
	}

	/**
	 * Fetches the HTML description for type and id and shows it in the WebView.
	 */
	public void getWebViewDes(String type, String productID) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mcode", "GetShowList");
		String url = httpHead + "/InterFace/Contents.aspx?type=" + type
				+ "&id=" + productID;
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
						try {
							JSONObject json = new JSONObject(
									stringResponseInfo.result);
							String des = json.getString("Des");
							webView = (WebView) findViewById(R.id.webview);
							// Des is HTML. It is passed as it is, so a '#' or '%' in it (a CSS
							// colour, a percentage) does not cut or garble it as loadData's URL
							// form would, and the encoding keeps non-ASCII text intact.
							webView.loadDataWithBaseURL(null, des, "text/html", "UTF-8",
									null);
							webView.getSettings().setLayoutAlgorithm(
									WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							// The scale is a percentage proportional to width / 640: width 1080
							// gives 1080 * 100 / 640 = 168 (integer division), minus 2 = 166.
							webView.setInitialScale(width * 100 / 640 - 2);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
	}

	/**
	 * 收藏
	 */
	public void love(String productID, final boolean FOCUS_FLAG) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mcode", "AddGuanZhu");
		params.addBodyParameter("userid", userid);
		String url = httpHead + "/InterFace/MyGuanZhu.aspx?mcode=AddGuanZhu"
				+ "&authtoken=" + authtoken + "&userid=" + userid
				+ "&ProductID=" + productID + "&status=1";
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

						try {
							JSONObject object = new JSONObject(
									stringResponseInfo.result);
							int error = object.getInt("error");
							if (FOCUS_FLAG) {
								if (error == 0) {
									// Views are null-checked because finish nulls them and the
									// reply can arrive after that.
									if (loveiamge != null) {
										loveiamge
												.setImageResource(R.drawable.gd_love);
									}
									if (lovetext != null) {
										lovetext.setText("已收藏");
									}
									IS_LOVED = true;
									Toast.makeText(GoodsDetails.this, "收藏成功",
											Toast.LENGTH_SHORT).show();
								} else if (error == 2) {
									Toast.makeText(GoodsDetails.this, "已收藏",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(GoodsDetails.this,
											"网络异常，请稍后再试",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								if (error == 2) {
									IS_LOVED = true;
									if (loveiamge != null) {
										loveiamge
												.setImageResource(R.drawable.gd_love);
									}
									if (lovetext != null) {
										lovetext.setText("已收藏");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
	}

	/**
	 * 取消收藏
	 */
	public void cancleLove(String productID) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		String url = httpHead + "/InterFace/MyGuanZhu.aspx?mcode="
				+ "CannelGuanZhu" + "&authtoken=" + authtoken + "&userid="
				+ userid + "&ProductID=" + productID + "&status=1";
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

						try {
							JSONObject object = new JSONObject(
									stringResponseInfo.result);
							int error = object.getInt("error");
							if (error == 0) {
								IS_LOVED = false;
								Toast.makeText(GoodsDetails.this, "取消成功",
										Toast.LENGTH_SHORT).show();
								if (loveiamge != null) {
									loveiamge
											.setImageResource(R.drawable.gd_unlove);
								}
								if (lovetext != null) {
									lovetext.setText("收藏");
								}
							} else {
								Toast.makeText(GoodsDetails.this, "取消失败，请稍候再试",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
	}

	/**
	 * 是否收藏
	 */
	public void isLove(String productID) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		String url = httpHead + "/InterFace/MyGuanZhu.aspx?mcode="
				+ "IsGuanZhu" + "&authtoken=" + authtoken + "&userid="
				+ userid + "&ProductID=" + productID + "&status=1";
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

						try {
							JSONObject object = new JSONObject(
									stringResponseInfo.result);
							int error = object.getInt("error");
							if (error == 0) {
								IS_LOVED = false;
								if (loveiamge != null) {
									loveiamge
											.setImageResource(R.drawable.gd_unlove);
								}
								if (lovetext != null) {
									lovetext.setText("收藏");
								}

							} else if (error == 1) {
								IS_LOVED = true;
								if (loveiamge != null) {
									loveiamge
											.setImageResource(R.drawable.gd_love);
								}
								if (lovetext != null) {
									lovetext.setText("已收藏");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_details, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button closes the screen through the overridden finish, which resets the fields.
		case android.R.id.home:
			finish();
			break;
		case R.id.action_share:
			// Opens the share board limited to displaylist; each choice goes to
			// shareBoardlistener.
			new ShareAction(this).setDisplayList(displaylist)
					.withText("呵呵")
					.setShareboardclickCallback(shareBoardlistener).open();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 授权回调
	 */

	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			Toast.makeText(getApplicationContext(), "授权成功！",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "授权失败！",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "取消授权！",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Platforms shown on the share board, in this order.
	 */
	private final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
			SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };

	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// Uses the downloaded product image if it is ready, else the launcher icon.
			UMImage img;
			if (shareBm != null) {
				img = new UMImage(GoodsDetails.this, shareBm);
			} else {
				img = new UMImage(GoodsDetails.this, R.drawable.ic_launcher);
			}
			switch (snsPlatform.mPlatform) {
			case SINA:
				// When the platform is not yet authorized, authorization is started and the share
				// is sent right after without waiting for umAuthListener.
				if( !mShareAPI.isAuthorize( GoodsDetails.this, SHARE_MEDIA.SINA ) ) {
					mShareAPI.doOauthVerify( GoodsDetails.this, SHARE_MEDIA.SINA, umAuthListener );
				}
				// This platform gets the download link inside the text; the others get it as the
				// target URL.
				new ShareAction( GoodsDetails.this ).setPlatform( SHARE_MEDIA.SINA )
						.setCallback( umShareListener )
						.withText("来自优选集分享－" + shareName + "http://203.0.113.10:8018/DownLoad.htm")
						.withMedia( img ).share();
				

				break;
			case QQ:
				if( !mShareAPI.isAuthorize( GoodsDetails.this, SHARE_MEDIA.QQ ) ) {
					mShareAPI.doOauthVerify( GoodsDetails.this, SHARE_MEDIA.QQ, umAuthListener );
				}
				new ShareAction( GoodsDetails.this ).setPlatform( SHARE_MEDIA.QQ )
						.setCallback(umShareListener )
						.withText( "来自优选集分享－" + shareName )
						.withMedia( img ).withTargetUrl("http://203.0.113.10:8018/DownLoad.htm").share();
				break;
			case QZONE:
				if( !mShareAPI.isAuthorize( GoodsDetails.this, SHARE_MEDIA.QZONE ) ) {
					mShareAPI.doOauthVerify( GoodsDetails.this, SHARE_MEDIA.QZONE, umAuthListener );
				}
				new ShareAction( GoodsDetails.this ).setPlatform( SHARE_MEDIA.QZONE )
						.setCallback(umShareListener )
						.withText( "来自优选集分享－" + shareName )
						.withMedia( img ).withTargetUrl("http://203.0.113.10:8018/DownLoad.htm").share();
				break;
			case WEIXIN:
				if( !mShareAPI.isAuthorize( GoodsDetails.this, SHARE_MEDIA.WEIXIN ) ) {
					mShareAPI.doOauthVerify( GoodsDetails.this, SHARE_MEDIA.WEIXIN, umAuthListener );
				}
				new ShareAction( GoodsDetails.this ).setPlatform( SHARE_MEDIA.WEIXIN )
						.setCallback(umShareListener )
						.withText( "来自优选集分享－" + shareName )
						.withMedia( img ).withTargetUrl("http://203.0.113.10:8018/DownLoad.htm").share();
				break;
			case WEIXIN_CIRCLE:
				if( !mShareAPI.isAuthorize( GoodsDetails.this, SHARE_MEDIA.WEIXIN_CIRCLE ) ) {
					mShareAPI.doOauthVerify( GoodsDetails.this, SHARE_MEDIA.WEIXIN_CIRCLE, umAuthListener );
				}
				// This platform also gets a title equal to the share text.
				new ShareAction( GoodsDetails.this ).setPlatform( SHARE_MEDIA.WEIXIN_CIRCLE )
						.setCallback(umShareListener )
						.withText( "来自优选集分享－" + shareName )
						.withMedia( img ).withTitle("来自优选集分享－" + shareName).withTargetUrl("http://203.0.113.10:8018/DownLoad.htm").share();
				break;
			}

		}
	};

	/**
	 * Maps a platform to the display name used in share toasts; any platform not listed gives an
	 * empty string.
	 */
	private String setPlatformName(SHARE_MEDIA platform) {
		String platformName; 
		switch (platform) {
		case SINA:
			platformName = "新浪微博";
			break;

		case QQ:
			platformName = "QQ";
			break;

		case QZONE:
			platformName = "QQ空间";
			break;

		case WEIXIN:
			platformName = "微信";
			break;

		case WEIXIN_CIRCLE:
			platformName = "微信朋友圈";
			break;

		default:
			
			platformName = "";
		}
		return platformName;
	}
	
	/**
	 * Toasts the share outcome prefixed with the platform's display name.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			String platformName = setPlatformName(platform);
			Toast.makeText(GoodsDetails.this, 
					platformName + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			String platformName = setPlatformName(platform);
			Toast.makeText(GoodsDetails.this, 
					platformName + " 分享失败了", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			String platformName = setPlatformName(platform);
			Toast.makeText(GoodsDetails.this, 
					platformName + " 分享取消", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Product name for share text, set by the download thread; null until it runs.
	 */
	private String shareName;
	/**
	 * Returns true when the package manager knows the package, false when it throws
	 * NameNotFoundException.
	 */
	private boolean isPkgInstalled(String pkgName) {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			info = null;
			e.printStackTrace();
		}
		return info != null;
	}

	/**
	 * Blocking download and decode of one image, so it is run from a background thread. Returns
	 * null when reading or decoding fails.
	 */
	private Bitmap returnBitmap(String url) {
		URL fileUrl = null;
		Bitmap bitmap = null;
		try {
			fileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) fileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	protected void onRestart() {
		// Reads the login again because the user may have logged in on the login screen opened
		// from here.
		mySharedPreferences = getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		userid = mySharedPreferences.getString("userid", null);
		authtoken = mySharedPreferences.getString("authtoken", "");
		// Only a logged-in user triggers a reload, which rebuilds the handlers with the new id and
		// fetches the favourite state.
		if (userid != null) {
			getGoodsDetails(userid, productID, actDeatilID);
		}
		super.onRestart();
	}

	/**
	 * Resets the fields along with the views. The cart database is closed and the WebView
	 * destroyed.
	 */
	@Override
	public void finish() {
		mySharedPreferences = null;
		if (goods != null) {
			goods.clear();
		}
		goods = null;
		name = null;
		price = null;
		details = null;
		authtoken = null;
		userid = null;
		httpHead = null;
		if (urllist != null) {
			urllist.clear();
		}
		urllist = null;
		customviewpager = null;
		loveiamge = null;
		lovetext = null;
		IS_LOVED = false;
		gd = null;
		startForDB = false;
		iscart = false;
		productID = null;
		actDeatilID = null;
		cart = null;
		badgeView = null;
		if (dbUtils != null) {
			// Closes the cart database handle opened in onCreate.
			dbUtils.close();
		}
		dbUtils = null;
		all_size = 0;
		width = 0;
		first_flag = 0;
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
		// Clears the static HTTP cache, so the next screen's requests fetch fresh replies.
		HttpUtils.sHttpCache.clear();
		System.gc();
		// super.finish is called last, after every reset above.
		super.finish();
	}

}
