/*
 * Loads the activity list from the server and builds one row per entry, each with a name and a
 * picture fetched in the background. onCreateView reads the server address and zoom factor from
 * the application object and creates the loading dialog, then calls getActList; the retry button
 * calls it again. A successful reply clears the old rows and beans, adds a row per JSON entry
 * through addRow, and shows the empty text when no bean was added. Each row's PicTask fills its
 * own bean and image when the picture arrives, so beans keep the same order as the rows.
 */
package com.qualelor.yrksmall.Fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qualelor.yrksmall.Bean.GuangchangBean;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.ImageDecodeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场: the home activities (Active.aspx returnAct) as a vertical list of pictures, each with
 * the activity name under it. Each picture is downloaded off the main thread and kept in a
 * GuangchangBean; a failure shows the retry view.
 */
public class SecFrag_Guangchang extends Fragment {

    private View view;
    private View noInternet;
    private RelativeLayout nointernetcontainer;
    private LinearLayout container;
    private TextView empty;
    private Dialog dialog;
    /**
     * Server base URL, read once; getActList appends the endpoint path to it.
     */
    private String httpHead;
    /**
     * Scale-down factor each PicTask passes to comp; with 2, a 800x600 picture becomes 400x300.
     */
    private int zoom;
    // One bean per row, in row order
    private final ArrayList<GuangchangBean> beans = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sec_frag__guangchang, parent, false);
        nointernetcontainer = (RelativeLayout) view.findViewById(R.id.nointernetcontainer);
        container = (LinearLayout) view.findViewById(R.id.container);
        empty = (TextView) view.findViewById(R.id.empty);
        // Inflated once and reused; onFailure clears the container before adding it, so it never
        // gets a second parent.
        noInternet = inflater.inflate(R.layout.nointernet, nointernetcontainer, false);
        Button retry = (Button) noInternet.findViewById(R.id.button);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error view while the retry runs; onFailure adds it back if the request
                // fails again.
                nointernetcontainer.removeAllViews();
                getActList();
            }
        });
        // These must be set before getActList, which uses httpHead and dialog.
        httpHead = SysApplication.getInstance().getHttpHead();
        zoom = SysApplication.getInstance().getZoom();
        dialog = new CustomDialogView().createLoadingDialog(getActivity());
        getActList();
        return view;
    }

    /*活动列表*/
    private void getActList() {
        dialog.show();
        String url = httpHead + "/InterFace/Active.aspx?mcode=returnAct";
        HttpUtils http = new HttpUtils();
        http.configTimeout(SysApplication.getInstance().getOutTime());
        http.send(HttpRequest.HttpMethod.POST, url, new RequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                dialog.dismiss();
                // The fragment may have been detached while the request ran; addRow needs
                // getActivity(), so the reply is dropped then.
                if (getActivity() == null) {
                    return;
                }
                // Clearing both keeps rows and beans in step on a retry or repeated load.
                container.removeAllViews();
                beans.clear();
                try {
                    // Reply: array of {ActDetailName, DetailID, isstart, Pic, Types}; Pic is absolute
                    JSONArray array = new JSONArray(stringResponseInfo.result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // getString throws when a key is missing; the loop stops there and rows
                        // already added stay.
                        addRow(object.getString("ActDetailName"), object.getString("Pic"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty array [] adds no bean, so the empty text shows; a parse failure on the
                // first entry gives the same result.
                empty.setVisibility(beans.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                // Hides the empty text so only the retry view shows.
                empty.setVisibility(View.GONE);
                nointernetcontainer.removeAllViews();
                nointernetcontainer.addView(noInternet);
            }
        });
    }

    private void addRow(String name, String pic) {
        View item = getActivity().getLayoutInflater().inflate(R.layout.sec_frag__guangchang_item, container, false);
        ((TextView) item.findViewById(R.id.name)).setText(name);
        // Starts without a bitmap; PicTask sets it only when the download succeeds.
        GuangchangBean bean = new GuangchangBean(null);
        beans.add(bean);
        container.addView(item);
        // Rows appear with their names at once; pictures fill in as each task finishes, in any
        // order.
        new PicTask(bean, (ImageView) item.findViewById(R.id.pic)).execute(pic);
    }

    /** Downloads and scales one picture, keeps it in its bean and shows it. */
    private class PicTask extends AsyncTask<String, Void, Bitmap> {
        private final GuangchangBean bean;
        private final ImageView imageView;

        PicTask(GuangchangBean bean, ImageView imageView) {
            this.bean = bean;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            ImageDecodeUtils idu = new ImageDecodeUtils();
            // returnBitmap gives null on failure and comp passes null through, so a failed
            // download ends as null here.
            return idu.comp(idu.returnBitmap(params[0]), zoom);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // On null the bean keeps no bitmap and the view keeps what the layout set.
            if (bitmap != null) {
                bean.setGc(bitmap);
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
