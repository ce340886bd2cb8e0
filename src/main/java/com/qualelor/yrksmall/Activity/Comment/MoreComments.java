/*
 * Lists every customer comment on one product. onCreate wires the views and calls getComments,
 * which posts GetProductDeatil. On success it rebuilds the container with one row per entry of
 * Comment.listComment, using setItemView. onCreate builds the loading dialog, the no-internet view
 * and the avatar loader once, and every fetch shares them. On failure the no-internet view is
 * shown, and its retry button removes it and fetches again, so the screen can switch between the
 * two states any number of times.
 */
package com.qualelor.yrksmall.Activity.Comment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.RoundImageView2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All comments of one product (extra proID, "0" when unknown), from the Comment part of
 * GetProductDeatil. Rows use comment_goodsitem, filled like GoodsDetails fills it.
 */
public class MoreComments extends ActionBarActivity {
    /**
     * Loading dialog created once in onCreate and shown and dismissed around each request.
     * getComments must not run before it exists.
     */
    private Dialog dialog;
    private String httpHead;
    private String proID;
    private ActionBar mActionBar;
    private LinearLayout pjContainer;
    private TextView noComment;
    private RelativeLayout nointernetcontainer;
    /**
     * Inflated once with attachToRoot false, then added to nointernetcontainer again on each
     * failure.
     */
    private View noInternet;
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_comments);
        SysApplication.getInstance().addActivity(this);
        httpHead = SysApplication.getInstance().getHttpHead();
        proID = getIntent().getStringExtra("proID");

        mActionBar = getSupportActionBar();
        mActionBar.setTitle("全部评价");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);

        pjContainer = (LinearLayout) findViewById(R.id.pjcontainer);
        noComment = (TextView) findViewById(R.id.nocomment);
        nointernetcontainer = (RelativeLayout) findViewById(R.id.nointernetcontainer);
        noInternet = getLayoutInflater().inflate(R.layout.nointernet, nointernetcontainer, false);
        Button retry = (Button) noInternet.findViewById(R.id.button);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nointernetcontainer.removeAllViews();
                getComments();
            }
        });
        // 头像加载
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(getResources().getDrawable(R.drawable.user_unlogin));
        bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(R.drawable.user_unlogin));
        dialog = new CustomDialogView().createLoadingDialog(this);
        // The first fetch runs only after dialog and bitmapUtils are set, because getComments and
        // setItemView use both.
        getComments();
    }

    /*评价列表*/
    private void getComments() {
        dialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("mcode", "GetProductDeatil");
        params.addBodyParameter("productID", proID);
        params.addBodyParameter("ActDeatilID", "0");
        // The mcode and product ID go in both the query string and the POST body. proID is
        // concatenated as is, so a null extra appears as the text null.
        String url = httpHead + "/InterFace/Product.aspx?mcode=GetProductDeatil"
                + "&productID=" + proID + "&ActDeatilID=0";
        HttpUtils http = new HttpUtils();
        http.configTimeout(SysApplication.getInstance().getOutTime());
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                dialog.dismiss();
                // Cleared first so that a retry or a repeated success never stacks a second copy
                // of the rows.
                pjContainer.removeAllViews();
                try {
                    JSONObject comment = new JSONObject(stringResponseInfo.result).getJSONObject("Comment");
                    // The title count is the server's TotalNum, which is read independently of the
                    // rows built below.
                    mActionBar.setTitle("全部评价(" + comment.getInt("TotalNum") + ")");
                    JSONArray listComment = comment.getJSONArray("listComment");
                    for (int p = 0; p < listComment.length(); p++) {
                        setItemView(listComment.getJSONObject(p));
                    }
                } catch (JSONException e) {
                    // A missing key or bad value stops the loop here, and rows already added stay
                    // on screen.
                    e.printStackTrace();
                }
                // Decided from what is actually in the container, so the empty-state text also
                // shows when parsing failed before the first row.
                noComment.setVisibility(pjContainer.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                // A view can have only one parent, so the container is cleared before noInternet
                // is added again; adding it while it is still attached would throw. Comment rows
                // from an earlier success are not cleared on failure.
                nointernetcontainer.removeAllViews();
                nointernetcontainer.addView(noInternet);
            }
        });
    }

    /** One comment row: name, stars (Description), contents, time, avatar ("1" = guest). */
    private void setItemView(JSONObject object) throws JSONException {
        View mItemView = getLayoutInflater().inflate(R.layout.comment_goodsitem, pjContainer, false);
        RoundImageView2 usericon = (RoundImageView2) mItemView.findViewById(R.id.usericon);
        // Any IsGuest value other than the string "1" loads the Avatar URL, showing the default
        // image while loading or on failure. getString throws if a key is missing, which ends the
        // whole loop in onSuccess.
        if (object.getString("IsGuest").equals("1")) {
            usericon.setImageResource(R.drawable.user_unlogin);
        } else {
            bitmapUtils.display(usericon, object.getString("Avatar"));
        }
        ((TextView) mItemView.findViewById(R.id.username)).setText(object.getString("OperatorName"));
        ((TextView) mItemView.findViewById(R.id.commenttext)).setText(object.getString("Contents"));
        ((TextView) mItemView.findViewById(R.id.ctime)).setText(object.getString("Ctime"));
        // A Description that is not a number leaves the bar at its layout default, and the row is
        // still added.
        try {
            ((RatingBar) mItemView.findViewById(R.id.rating)).setRating(Float.parseFloat(object.getString("Description")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // 评价图片不显示，同商品详情页
        mItemView.findViewById(R.id.piccontainer).getLayoutParams().height = 0;
        // Added only after every field is set, so a JSONException earlier in this method leaves no
        // half-filled row.
        pjContainer.addView(mItemView);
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
        MobclickAgent.onPageStart("MoreComments");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MoreComments");
        MobclickAgent.onPause(this);
    }
}
