/*
 * Lets a signed-in user review every product in one order. The order ID from the launching intent
 * drives a detail request, and its reply builds one row per product in listcontainer. Each row has
 * a picture, prices, a star rating, a comment box, a guest checkbox and a grid of up to five
 * picked photos. Row index i links child i of listcontainer to entry i of mProductIDList, arrs,
 * picPathList and retrunPicPathList, so all of them must be filled in the same order. Photo picks
 * return through onActivityResult, with the row index carried as "resultflag". Submitting starts a
 * worker thread that uploads each commented row's photos and then posts one review per row whose
 * comment has text.
 */
package com.qualelor.yrksmall.Activity.Comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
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
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single screen: getOrderDetail fills the rows, the picker results and long-press deletes edit
 * each row's photos, and SubmitComment sends the reviews.
 */
public class Comment extends ActionBarActivity {
    /**
     * Loading dialog, created in initActivity and shown while a submission is running.
     */
    private Dialog dialog;
    /**
     * These static fields are class-wide, so each new instance overwrites the values that an
     * earlier instance of this screen read.
     */
    private static SharedPreferences mySharedPreferences;
    private static String authtoken;
    private static String id;
    private static String httpHead;
    /**
     * Screen width in pixels, set in initActivity. The row picture height and the decodeThumbnail
     * target size are both derived from it.
     */
    private static int width;
    private static int height;
    /**
     * Number of products in the order, set from the detail reply. While it is 0 the submit button
     * does nothing, and SubmitComment reads exactly this many rows.
     */
    private int itemNum = 0;
    private static String TAG = "COMMENTPIC";
    private LinearLayout listcontainer;
    private Button submit;
    /**
     * Photo upload endpoint used by uploadFile, built in setData with the token and user id in its
     * query string.
     */
    private String actionUrl;
    /**
     * Product IDs by row index, appended in the order of the reply's "dlist".
     */
    private ArrayList<String> mProductIDList;
    /**
     * Last add-icon entry made in getOrderDetail. Every row's icon entry holds the same drawable
     * ID, so HashMap.equals matches any of them, and this field works as the marker for finding or
     * removing any row's icon.
     */
    private HashMap<String, Object> map;
    /**
     * Grid data for each row, backing that row's SimpleAdapter. Each entry holds either the
     * add-icon drawable ID or a decoded Bitmap.
     */
    private ArrayList<ArrayList<HashMap<String, Object>>> arrs;
    private Bitmap bitmap;
    /**
     * Local file paths of the photos picked for each row, which uploadFile sends.
     */
    private ArrayList<ArrayList<String>> picPathList;
    /**
     * Server paths that uploadFile collects for each row, later joined into the review's img
     * parameter.
     */
    private ArrayList<ArrayList<String>> retrunPicPathList;
    /**
     * The handler is built with the activity on the main thread, so its messages are handled
     * there. SubmitComment runs on a worker thread and posts to this handler so its toast is shown
     * from the main thread.
     */
    private Handler mToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 97 is posted by SubmitComment when no row had comment text.
                case 97:
                    Toast.makeText(Comment.this, "请至少提交一个带有文字的评论", Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initActivity();
    }

    private void initActivity() {
        SysApplication sysApplication = SysApplication.getInstance();
        sysApplication.addActivity(this);
        // Base URL for every request on this screen.
        httpHead = sysApplication.getHttpHead();
        mySharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // A missing user id stays null and is concatenated into the URLs as the text "null".
        id = mySharedPreferences.getString("userid", null);
        authtoken = mySharedPreferences.getString("authtoken", "");
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("评价");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        submit = (Button) findViewById(R.id.submit);
        listcontainer = (LinearLayout) findViewById(R.id.container);
        CustomDialogView customDialogView = new CustomDialogView();
        dialog = customDialogView.createLoadingDialog(Comment.this);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Kept in static fields, so the last instance created decides the sizes.
        width = metric.widthPixels;     // 屏幕宽度（像素）
        height = metric.heightPixels;   // 屏幕高度（像素）
        // setData must run last because it builds URLs from the httpHead, authtoken and id values
        // set above.
        setData();
    }

    private void setData() {
        // This is null when the screen is started without "orderID". In that case no rows are
        // built, itemNum stays 0, and submit does nothing.
        final String mOrderID = getIntent().getStringExtra("orderID");
        // The row lists start empty here and are filled row by row in getOrderDetail.
        mProductIDList = new ArrayList<>();
        arrs = new ArrayList<>();
        picPathList = new ArrayList<>();
        retrunPicPathList = new ArrayList<>();
        // Upload URL; the mcode value selects the image upload action on the same endpoint as the
        // review.
        actionUrl = httpHead + "/InterFace/CommentInfo.aspx?authtoken=" + authtoken + "&userid=" + id + "&mcode=UpLoadImg";
        if (mOrderID != null) {
            getOrderDetail(mOrderID);
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // itemNum is 0 until the detail reply has been parsed, so taps before that, or on
                // an order with no products, are ignored.
                if (itemNum != 0) {
                    dialog.show();
                    // SubmitComment blocks on every photo upload, so it runs off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SubmitComment(mOrderID, mProductIDList);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Walks the rows in order, skipping any row whose comment box is empty, photos included. For
     * each remaining row it uploads that row's photos first and then posts the review.
     */
    private void SubmitComment(String mOrderId, ArrayList<String> mProductIDList) {
        String mUrl;
        boolean ISTOAST = false;
        for (int i = 0; i < itemNum; i++) {
            final View view;
            view = listcontainer.getChildAt(i);
            RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
            EditText commentEdit = (EditText) view.findViewById(R.id.comment);
            if (commentEdit.getText().length() != 0) {
                int checkedFlag;
                int ratingNum;
                // Stars are truncated to an int, so 3.5 becomes 3. A rating under 1 truncates to 0
                // and is sent as 5.
                if ((int) ratingBar.getRating() != 0) {
                    ratingNum = (int) ratingBar.getRating();
                } else {
                    ratingNum = 5;
                }
                CheckBox isGuest = (CheckBox) view.findViewById(R.id.isguest);
                // A checked box sends IsGuest=1; an unchecked box sends 2.
                if (isGuest.isChecked()) {
                    checkedFlag = 1;
                } else {
                    checkedFlag = 2;
                }

                // Only the comment text is URL-encoded; the other values are inserted as they are.
                mUrl = httpHead + "/InterFace/CommentInfo.aspx?" + "authtoken=" + authtoken + "&mcode=AddComment&logistics=0&services=0&Type=1&Different=2" +
                        "&userid=" + id + "&contents=" + Uri.encode(commentEdit.getText().toString()) + "&Description=" + ratingNum +
                        "&ProductID=" + mProductIDList.get(i) + "&orderid=" +
                        mOrderId +
                        "&IsGuest=" + checkedFlag;

                // Uploads run one after another on this thread. Each successful upload appends a
                // server path to retrunPicPathList for this row, so the uploads must finish before
                // the img parameter is built below.
                for (int k = 0; k < picPathList.get(i).size(); k++) {
                    uploadFile(i, k, picPathList.get(i).get(k));
                }

                // Joins the server paths with "-". For example, paths a, b and c give
                // "&img=a-b-c", a single path gives "&img=a", and no paths leave the parameter
                // out.
                if (retrunPicPathList.get(i).size() > 0) {
                    mUrl += "&img=";
                    if (retrunPicPathList.get(i).size() == 1) {
                        mUrl += retrunPicPathList.get(i).get(0);
                    } else {
                        for (int p = 0; p < retrunPicPathList.get(i).size(); p++) {
                            mUrl += retrunPicPathList.get(i).get(p);
                            if (p != retrunPicPathList.get(i).size() - 1) {
                                mUrl += "-";
                            }
                        }
                    }
                }

                Log.e(TAG, "" + picPathList);
                // Sends one request per commented row. The first reply with error 0 closes the
                // screen.
                comment(mUrl);
                ISTOAST = true;

            }
        }

        // Runs once every commented row's request has been started, without waiting for the
        // replies.
        dialog.dismiss();
        // No row had text, so nothing was sent, and the main thread shows the hint.
        if (!ISTOAST) {
            Message msg = new Message();
            msg.what = 97;
            mToastHandler.sendMessage(msg);
        }
    }

    /**
     * Posts the order ID and, on success, builds one row per product, adding it to listcontainer
     * and to each per-row list at the same index.
     */
    private void getOrderDetail(String mOrderID) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", id);
        String mUrl = httpHead + "/InterFace/Order.aspx?" + "authtoken=" + authtoken + "&mcode=GetOrderDetail&orderID=" + mOrderID + "&userid=" + id;
        Log.e("====orderdetail", mUrl);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, mUrl, params,
                new RequestCallBack<String>() {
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
                        Log.e("==orderdetail==", stringResponseInfo.result);
                        dialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(stringResponseInfo.result);
                            // The value is unused, but getString throws JSONException when the key
                            // is absent, which stops parsing before any row is built.
                            object.getString("OrderId");
                            JSONArray mDlist = object.getJSONArray("dlist");
                            // Set before the loop, from the number of products in the reply.
                            itemNum = mDlist.length();
                            for (int i = 0; i < mDlist.length(); i++) {
                                // Empty photo lists are added for every row so that index i is
                                // valid in picPathList and retrunPicPathList before any pick or
                                // upload.
                                ArrayList<String> picUrl = new ArrayList<String>();
                                picPathList.add(i, picUrl);
                                ArrayList<String> retrunPicUrl = new ArrayList<String>();
                                retrunPicPathList.add(i, retrunPicUrl);
                                JSONObject obj = mDlist.getJSONObject(i);
                                String price = obj.getString("price");
                                String pCount = obj.getString("PCount");
                                String productName = obj.getString("ProductName");
                                String mainPic = obj.getString("MainPic");
                                String productID = obj.getString("ProductID");
                                String salePrice = obj.getString("SalePrice");
                                // The value is unused; a product without "Status" makes getString
                                // throw and ends the loop at that product.
                                obj.getString("Status");
                                String unitDes = obj.getString("UnitDes");
                                mProductIDList.add(i, productID);

                                // BitmapUtils loads mainPic into the image view without blocking,
                                // showing loaddingpic while loading and on failure.
                                BitmapUtils bm = new BitmapUtils(Comment.this);
                                bm.configDefaultLoadFailedImage(R.drawable.loaddingpic);
                                bm.configDefaultLoadingImage(R.drawable.loaddingpic);
                                View view = getLayoutInflater().inflate(R.layout.comment_list_item, null);
                                LinearLayout imgcontainer = (LinearLayout) view.findViewById(R.id.imgcontainer);
                                RoundImageView2 img = new RoundImageView2(Comment.this);
                                img.setType(1);
                                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                bm.display(img, mainPic);
                                bm.clearMemoryCache();
                                // The picture height is (width / 20) * 4 + 20 pixels; for example,
                                // a 1080-pixel-wide screen gives 54 * 4 + 20 = 236.
                                imgcontainer.addView(img, ActionBar.LayoutParams.MATCH_PARENT, (width / 20) * 4 + 20);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(0, 0, 0, 15);
                                // Rows are added in loop order, so child i of listcontainer is row
                                // i, which SubmitComment and onActivityResult both rely on.
                                listcontainer.addView(view, lp);
                                TextView nametv = (TextView) view.findViewById(R.id.name);
                                TextView typetv = (TextView) view.findViewById(R.id.type);
                                TextView pricetv = (TextView) view.findViewById(R.id.price);
                                TextView oldpricetv = (TextView) view.findViewById(R.id.oldprice);
                                TextView sizetv = (TextView) view.findViewById(R.id.size);
                                typetv.setText(unitDes);
                                nametv.setText(productName);
                                // When SalePrice is the text "null", only the regular price is
                                // shown. Otherwise the sale price is shown and the regular price
                                // is struck through.
                                if (salePrice.equals("null")) {
                                    pricetv.setText("¥" + price);
                                } else {
                                    pricetv.setText("¥" + salePrice);
                                    oldpricetv.setText("¥" + price);
                                    oldpricetv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                sizetv.setText("x " + pCount);
                                final RatingBar mRatingBar = (RatingBar) view.findViewById(R.id.ratingbar);
                                // Starts at 5 stars, which matches SubmitComment treating 0 stars
                                // as 5.
                                mRatingBar.setRating(5);
                                final TextView ratingtext = (TextView) view.findViewById(R.id.ratingtext);
                                mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                    @Override
                                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                        // Only user changes update the label, so the setRating(5)
                                        // above does not change the text from the layout.
                                        if (fromUser) {
                                            switch ((int) rating) {
                                                case 1:
                                                    ratingtext.setText("1分－东西不太好");
                                                    break;
                                                case 2:
                                                    ratingtext.setText("2分－东西还可以");
                                                    break;
                                                case 3:
                                                    ratingtext.setText("3分－中等");
                                                    break;
                                                case 4:
                                                    ratingtext.setText("4分－挺不错");
                                                    break;
                                                case 5:
                                                    ratingtext.setText("5分－非常满意");
                                                    break;
                                            }
                                        }
                                    }
                                });
                                //!图片上传
                                final GridView uppiccontainer = (GridView) view.findViewById(R.id.uppiccontainer);
                                final ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();


                                // Each row's grid starts with a single entry, the add icon, at
                                // position 0.
                                map = new HashMap<String, Object>();
                                map.put("ItemImage", R.drawable.addcomment);
                                lstImageItem.add(map);
                                arrs.add(i, lstImageItem);

                                SimpleAdapter saImageItems = new SimpleAdapter(Comment.this,
                                        lstImageItem,//数据来源
                                        R.layout.gridview_item_uppic,

                                        //动态数组与ImageItem对应的子项
                                        new String[]{"ItemImage"},

                                        //子项布局中ImageView的ID
                                        new int[]{R.id.item_uppic});
                                // SimpleAdapter binds the Integer drawable ID by itself but would
                                // not show a Bitmap as an image. This binder draws Bitmap entries
                                // and returns false for anything else so the default binding runs.
                                saImageItems.setViewBinder(new SimpleAdapter.ViewBinder() {
                                    @Override
                                    public boolean setViewValue(View view,
                                                                Object data,
                                                                String textRepresentation) {
                                        if (view instanceof ImageView
                                                && data instanceof Bitmap) {
                                            ImageView iv = (ImageView) view;
                                            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            iv.setImageBitmap((Bitmap) data);
                                            return true;
                                        } else {
                                            return false;
                                        }
                                    }
                                });
                                uppiccontainer.setAdapter(saImageItems);

                                // Final copy of i for the listener, sent to the picker as
                                // "resultflag" so that the result can find its row.
                                final int finalI = i;
                                uppiccontainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int k, long l) {
                                        // At first the icon is the only entry, at position 0, and
                                        // it opens the picker allowing five photos.
                                        // onActivityResult replaces this listener once photos have
                                        // been added.
                                        if (k == 0) {
                                            Intent intent = new Intent(getApplicationContext(), MultiImageSelectorActivity.class);
                                            intent.putExtra("resultflag", finalI);
                                            intent.putExtra("show_camera", true);
                                            intent.putExtra("max_select_count", 5);
                                            intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
                                            // Request code 90 is the one handled in
                                            // onActivityResult.
                                            startActivityForResult(intent, 90);
                                        }
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // No rows are built on failure, so itemNum stays 0 and submit stays inert.
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 选择照片
            case 90:
                if (resultCode == RESULT_OK) {
                    List<String> path = data.getStringArrayListExtra("select_result");
                    // The row index that was sent as "resultflag" when the picker was opened.
                    final int resultflag = data.getIntExtra("resultflag", -1);
                    Log.e("TAG" + resultflag, path.toString());
                    final GridView gridView = (GridView) listcontainer.getChildAt(resultflag).findViewById(R.id.uppiccontainer);
                    // While the add icon is shown, this list holds the photos plus the icon, so
                    // its size is the photo count plus one.
                    final ArrayList<HashMap<String, Object>> list = arrs.get(resultflag);
                    // First case: room remains after these picks. For example, with 2 photos plus
                    // the icon (size 3) and 2 new picks, 2 < 5 and 2 + 3 < 6 both hold, so the row
                    // ends with 4 photos and the icon.
                    if (path.size() < 5 && path.size() + list.size() < 6) {
                        // Long-press delete is installed with the add slot still present.
                        deletePicAction(gridView, list, resultflag, false, map);
                        for (int j = 0; j < path.size(); j++) {
                            picPathList.get(resultflag).add(path.get(j));
                            File mFile = new File(path.get(j));
                            if (mFile.exists()) {
                                bitmap = decodeThumbnail(path.get(j));
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("ItemImage", bitmap);
                                list.add(map);
                            }
                        }
                        // Moves the icon to the end. remove finds the first entry equal to map,
                        // which is this row's icon because photo entries hold Bitmaps. On the
                        // first pick this moves the icon from position 0 to behind the new photos.
                        list.remove(map);
                        list.add(map);
                        // Now the icon is the last entry, and tapping it asks for at most 6 minus
                        // the list size photos. For example, a size of 3 allows 3 more, for five
                        // in total.
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                if (i == list.size() - 1) {
                                    Intent intent = new Intent(getApplicationContext(), MultiImageSelectorActivity.class);
                                    intent.putExtra("resultflag", resultflag);
                                    intent.putExtra("show_camera", true);
                                    intent.putExtra("max_select_count", 6 - list.size());
                                    intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
                                    startActivityForResult(intent, 90);
                                }
                            }
                        });
                    }
                    // 选择的图片满5张
                    else if (path.size() + list.size() == 6) {
                        // Drops the icon, which is the last entry here, or the only entry on a
                        // first pick, so no add slot remains.
                        list.remove(list.size() - 1);
                        // Empty listener, so taps on a full row's photos do nothing.
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            }
                        });
                        // cantadd is true, so a delete from this full row puts the icon back.
                        deletePicAction(gridView, list, resultflag, true, map);
                        for (int j = 0; j < path.size(); j++) {
                            picPathList.get(resultflag).add(path.get(j));
                            File mFile = new File(path.get(j));
                            if (mFile.exists()) {
                                bitmap = decodeThumbnail(path.get(j));
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("ItemImage", bitmap);
                                list.add(map);
                            }
                        }
                    }
                    // The grid is refreshed after either case, and also when neither case applied.
                    SimpleAdapter adapter = (SimpleAdapter) gridView.getAdapter();
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Decodes a picked photo sampled down to about the size of a grid cell, a sixth of the screen width. */
    private Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For example, a 3000x4000 photo on a 1080-pixel screen gives 1080 / 6 = 180 and 3000 /
        // 180 = 16, so it decodes at 187x250. BitmapFactory rounds other values down to a power of
        // two, and max keeps the sample size at least 1 for small images or when the first pass
        // fails and reports -1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / (width / 6));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // 删除照片
    private void deletePicAction(final GridView gridView, final ArrayList<HashMap<String, Object>> list, final int resultflag, final boolean cantadd, final HashMap<String, Object> addIcon) {
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, final int position, long l) {
                if (!cantadd) {
                    // While the add slot exists it is the last position, and the equals check also
                    // skips any entry that matches the icon marker.
                    if (position != list.size() - 1 && !list.get(position).equals(map)) {
                        delete(position, gridView, list, resultflag, addIcon, cantadd);
                    }
                } else {
                    // The row is full and the icon is absent, but any entry equal to the marker is
                    // still skipped.
                    if (!list.get(position).equals(map))
                        delete(position, gridView, list, resultflag, addIcon, cantadd);
                }
                // Returning true consumes the press, so no click follows.
                return true;//不触发单击
            }
        });
    }

    /**
     * Asks for confirmation, then removes one photo from both the grid data and picPathList.
     */
    private void delete(final int position, final GridView gridView, final ArrayList<HashMap<String, Object>> list, final int resultflag, final HashMap<String, Object> addIcon, final boolean cantadd) {
        new AlertDialog.Builder(this).setMessage("确定删除吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The same index is removed from picPathList below. The two lists stay
                        // aligned because the icon sits after every photo.
                        list.remove(position);
                        // The row was full, so deleting frees a slot and the icon is put back at
                        // the end. The remove call first prevents a duplicate icon. Tapping the
                        // icon then opens the picker with a limit of 6 minus the list size.
                        if (cantadd) {
                            list.remove(addIcon);
                            list.add(addIcon);
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (i == list.size() - 1) {
                                        Intent intent = new Intent(getApplicationContext(), MultiImageSelectorActivity.class);
                                        intent.putExtra("resultflag", resultflag);
                                        intent.putExtra("show_camera", true);
                                        intent.putExtra("max_select_count", 6 - list.size());
                                        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
                                        startActivityForResult(intent, 90);
                                    }
                                }
                            });
                        }
                        picPathList.get(resultflag).remove(position);
                        SimpleAdapter adapter = (SimpleAdapter) gridView.getAdapter();
                        // Redraws the grid with the entry gone.
                        adapter.notifyDataSetChanged();
                        Log.e(TAG, "" + position);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).show();
    }

    /**
     * Posts one review. Every field is in the URL's query string and the body is empty.
     */
    private void comment(String mUrl) {
        RequestParams params = new RequestParams();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, mUrl, params,
                new RequestCallBack<String>() {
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
                        dialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(stringResponseInfo.result);
                            // error 0 means success and brings a message to show. Any other value,
                            // or a reply that isn't valid JSON, shows the same failure toast.
                            int error = object.getInt("error");
                            switch (error) {
                                case 0:
                                    String msg = object.getString("msg");
                                    Toast.makeText(Comment.this, msg, Toast.LENGTH_SHORT).show();
                                    Thread.sleep(1000);
                                    // Closes the screen one second after the success toast.
                                    finish();
                                    break;
                                case 1:
                                    Toast.makeText(Comment.this, "提交失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(Comment.this, "提交失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Comment.this, "提交失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Toast.makeText(Comment.this, "提交失败，请稍后再试！", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        dialog.dismiss();
                        Toast.makeText(Comment.this, "提交失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home/up asks before leaving; the screen closes only if the user confirms in
                // ShowDialog.
                ShowDialog("还未完成评价，真的要退出吗？");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed; the screen closes only if the user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ShowDialog("还未完成评价，真的要退出吗？");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Cancel only closes the dialog; confirm finishes the activity.
     */
    private void ShowDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Comment.this.finish();
                    }
                }).show();
    }

    /**
     * Sends one picture as multipart/form-data to actionUrl, then reads a JSON reply whose "path"
     * is added to the row's server paths. This blocks, so it must run off the main thread. Any
     * failure is swallowed, and that picture then adds no path.
     */
    private void uploadFile(int row, int picIndex, String photo_path) {
        // Multipart lines end in CRLF.
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        try {
            URL url = new URL(actionUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            // This boundary must match the one written into the body below.
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            // Part layout: a boundary line, the header, a blank line, the raw file bytes, a CRLF,
            // and then the closing boundary "--*****--".
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"img\";filename="
                    + "\"" + "img" + row + ".png" + "\"" + end);
            ds.writeBytes(end);
            FileInputStream fStream = new FileInputStream(photo_path);

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            // Copies the file into the request in 1 KB chunks.
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            fStream.close();
            ds.flush();
            // Asking for the reply stream completes the request and waits for the server's answer.
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            // Each byte becomes one char, which reads ASCII replies correctly.
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            JSONObject object = new JSONObject(b.toString().trim());
            String path = object.getString("path");
            // Paths are appended in upload order, so the img parameter lists them in the order
            // they were picked.
            retrunPicPathList.get(row).add(path);
            ds.close();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking under "Comment", paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("Comment");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Comment");
        MobclickAgent.onPause(this);
    }
}
