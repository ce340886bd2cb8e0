/*
 * Fetches the operator list with one POST and turns each JSON object into a card inside
 * itemContainer. A radio group then refilters the cards by operator type. onCreateView sizes the
 * views, builds the loading dialog and calls getBaseLand. On success that call stores every row in
 * lists and calls initUI per row; on failure it swaps in a retry view. Card images come from a
 * local cropped-file cache when one exists, otherwise from BitmapWorkerTask.
 */
package com.qualelor.yrksmall.Fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qualelor.yrksmall.Activity.Act.ActivityDetails;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FarmFrag extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private View view;
    /**
     * Inflated once with no parent and reused. Each failure adds this same view to itemContainer,
     * and the retry button removes it before requesting again.
     */
    private View nointernet;
    private LinearLayout itemContainer, farm_heada;
    private int screenwidth, screenheight;
    /**
     * Static, so every instance shares it. Each onCreateView overwrites it from SysApplication
     * before initUI hands it to BitmapWorkerTask.
     */
    private static int zoom;
    private BitmapUtils bt;
    private RadioGroup farm_head;
    private Dialog dialog;
    private String httpHead;
    /**
     * Rebuilt on each successful response; empty before that. Each row's index order is 0 corID, 1
     * corName, 2 mainPic, 3 otherPic, 4 remark, 5 httpUrl, 6 corType.
     */
    private ArrayList<ArrayList<String>> lists = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_farm, container, false);
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        zoom = sysApplication.getZoom();
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenwidth = metric.widthPixels;     // 屏幕宽度（像素）
        screenheight = metric.heightPixels;  // 屏幕高度（像素）

        itemContainer = (LinearLayout) view.findViewById(R.id.container);
        farm_heada = (LinearLayout) view.findViewById(R.id.farm_heada);
        nointernet = inflater.inflate(R.layout.nointernet, null);
        bt = new BitmapUtils(getActivity());
        farm_head = (RadioGroup) view.findViewById(R.id.f_checked);
        // The radio group stays hidden until a response arrives. Its height is half the screen
        // width less 10 px, so a 1080 px wide screen gives 530.
        farm_head.setVisibility(View.INVISIBLE);
        farm_head.getLayoutParams().height = screenwidth / 2 - 10;
        farm_head.setOnCheckedChangeListener(this);
        CustomDialogView customDialogView = new CustomDialogView();
        // The dialog has to exist before getBaseLand runs, because that method shows it at once.
        dialog = customDialogView.createLoadingDialog(getActivity());
        getBaseLand();
        return view;
    }

    public void getBaseLand() {
        dialog.show();
        RequestParams params = new RequestParams();
        // Posts with empty params; the method code travels in the query string.
        String url = httpHead + "/InterFace/BaseInfo.aspx?mcode=GetBaseLand";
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
                Log.e("====baseland result=", stringResponseInfo.result);
                // Dismissed ahead of the activity check, so it also closes when the response is
                // dropped.
                dialog.dismiss();
                // The fragment may have left its activity before the answer arrived.
                if (getActivity() == null) {
                    return;
                }
                // Restores the header height that a previous failure set to 0.
                farm_heada.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                farm_head.setVisibility(View.VISIBLE);
                try {
                    JSONArray array = new JSONArray(stringResponseInfo.result);
                    // A new list replaces the old one, so a repeated request does not append
                    // duplicate rows.
                    lists = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ArrayList<String> childList = new ArrayList<>();

                        // A missing key, or a non-numeric CorID or CorType, throws JSONException.
                        // The catch below then ends the loop, keeping the cards already added and
                        // skipping the rest.
                        int corID = object.getInt("CorID");//	经营者ID
                        String corName = object.getString("CorName");//经销商名字
                        String mainPic = object.getString("MainPic");//首页推荐图片
                        String otherPic = object.getString("OtherPic");//其他图片
                        String remark = object.getString("Remark");//经营者描述
                        String httpUrl = object.getString("httpUrl");//图片默认地址
                        int corType = object.getInt("CorType");//	经营者类型
                        childList.add(0, corID + "");
                        childList.add(1, corName);
                        childList.add(2, mainPic);
                        childList.add(3, otherPic);
                        childList.add(4, remark);
                        childList.add(5, httpUrl);
                        childList.add(6, corType + "");
                        lists.add(i, childList);
                        // Cards are added while rows are parsed, so both types show before any
                        // radio button is checked.
                        initUI(corType, corID, httpUrl, mainPic, corName, remark);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                // Hides the radio group, clears any cards and collapses the header to 0, so that
                // only the retry view shows.
                farm_head.setVisibility(View.INVISIBLE);
                itemContainer.removeAllViews();
                farm_heada.getLayoutParams().height = 0;
                // The retry view is screen-width wide and two thirds of the screen high, using
                // integer division: 1920 px gives 1920 / 3 * 2 = 1280.
                itemContainer.addView(nointernet, screenwidth, screenheight / 3 * 2);
                // The button is found through the fragment's view only because nointernet was just
                // attached under itemContainer. Each failure sets a fresh listener on it.
                Button button = (Button) view.findViewById(R.id.button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the retry view before requesting again, so that a second failure
                        // can add it back.
                        itemContainer.removeView(nointernet);
                        getBaseLand();
                    }
                });
            }
        });
    }

    public void initUI(final int corType, final int corID, String httpUrl, String mainPic, String corName, String remark) {
        dialog.show();
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        final View item = layoutInflater.inflate(R.layout.farm_item, null);
        ImageView farmPic = (ImageView) item.findViewById(R.id.farmpic);
        final TextView farmName = (TextView) item.findViewById(R.id.farmname);
        TextView farmDetail = (TextView) item.findViewById(R.id.farmdetail);
        TextView cortype = (TextView) item.findViewById(R.id.cortype);
        // Types 2 and 3 get a label; any other value keeps whatever text the layout gives cortype.
        if (corType == 2) {
            cortype.setText("基地");
        } else if (corType == 3) {
            cortype.setText("星农人");
        }
        // Image height is two sevenths of the screen height with integer division: 1920 px gives
        // 274 * 2 = 548.
        farmPic.getLayoutParams().height = (screenheight / 7) * 2;
        itemContainer.addView(item);
        final String path = httpUrl + mainPic;
        // The cache name is the last path segment up to its first dot, so a path ending in
        // up/farm1.jpg yields farm1. Images whose names share that prefix map to the same file.
        // With an empty mainPic, split drops the trailing empty piece and the last folder name is
        // used instead.
        final String[] strings = path.split("/");
        String[] split = strings[strings.length - 1].split("\\.");
        // 本地裁剪缓存文件
        String filepath = "/sdcard/yrksCache/yrksCache" + split[0] + "_cropped.jpg";
        File f = new File(filepath);
        // A cache hit is decoded synchronously on the calling thread. A miss passes the full URL
        // and zoom, as a string, to BitmapWorkerTask along with the image view.
        if (f.exists()) {
            Log.e("TAG", "缓存" + filepath);
            Bitmap bm = BitmapFactory.decodeFile(filepath);
            Drawable d = new BitmapDrawable(bm);
            farmPic.setImageDrawable(d);
        } else {
            Log.e("NOT", filepath);
            BitmapWorkerTask task = new BitmapWorkerTask(farmPic);
            task.execute(httpUrl + mainPic, zoom + "");
        }
        farmName.setText(corName);
        farmDetail.setText(remark);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // ActivityDetails receives corID and corType as ints, plus baselandFlag set to
                // true.
                intent.putExtra("baselandFlag", true);
                intent.putExtra("corID", corID);
                intent.putExtra("corType", corType);
                intent.setClass(getActivity(), ActivityDetails.class);
                startActivity(intent);
            }
        });
        dialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        // Drops every card view and clears the static HttpUtils cache, which all its instances
        // share. It then requests a garbage collection before the base class tears the view down.
        itemContainer.removeAllViews();
        itemContainer.destroyDrawingCache();
        HttpUtils.sHttpCache.clear();
        System.gc();
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedID) {
        // Filters the rows in lists by index 6. farm_radiobtn keeps type 2, farmer_radiobtn keeps
        // type 3, and any other ID leaves the cards alone. Matches are rebuilt through initUI,
        // where parseInt relies on indexes 0 and 6 holding the numbers written in onSuccess.
        switch (checkedID) {
            case R.id.farm_radiobtn:
                itemContainer.removeAllViews();
                for (int i = 0; i < lists.size(); i++) {
                    if (Integer.parseInt(lists.get(i).get(6)) == 2) {
                        initUI(Integer.parseInt(lists.get(i).get(6)), Integer.parseInt(lists.get(i).get(0)), lists.get(i).get(5), lists.get(i).get(2), lists.get(i).get(1), lists.get(i).get(4));
                    }
                }
                break;
            case R.id.farmer_radiobtn:
                itemContainer.removeAllViews();
                for (int i = 0; i < lists.size(); i++) {
                    if (Integer.parseInt(lists.get(i).get(6)) == 3) {
                        initUI(Integer.parseInt(lists.get(i).get(6)), Integer.parseInt(lists.get(i).get(0)), lists.get(i).get(5), lists.get(i).get(2), lists.get(i).get(1), lists.get(i).get(4));
                    }
                }
                break;
        }
    }
}
