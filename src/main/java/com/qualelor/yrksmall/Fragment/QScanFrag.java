/*
 * Shows product trace details for a scanned QR code inside one tab of the app. On view creation it
 * sends the user to an SMS login or straight to the scanner. The scan result comes back in
 * onActivityResult, where the product code after "productcode=" is posted to the batch interface.
 * That reply fills the name, grade and batch labels, adds one text per grade and labels up to five
 * radio tabs. It also starts a background runnable that drives a progress bar and rolling status
 * text through two main-thread handlers. Each tab holds a flow ID whose HTML detail is fetched by
 * the integer overload of getWebContent and shown in the WebView behind a loading dialog, while a
 * scroll listener pins the tab strip once the header scrolls away.
 */
package com.qualelor.yrksmall.Fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qualelor.yrksmall.QScan.CaptureActivity;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SMSInterface.SMSLogin;
import com.qualelor.yrksmall.SysApplication;
import com.qualelor.yrksmall.Tools.CustomView.CustomDialogView;
import com.qualelor.yrksmall.Tools.CustomView.TopHeadScrollView;
import com.qualelor.yrksmall.Tools.widget.SaundProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link QScanFrag#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QScanFrag extends Fragment implements View.OnClickListener,TopHeadScrollView.OnScrollListener,RadioGroup.OnCheckedChangeListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    LinearLayout container;
    /**
     * Screen width in pixels, set in onCreateView and read when scaling the WebView; being static,
     * the last instance to create its view sets it for all instances.
     */
    private static int width;
    private RelativeLayout rlayout;
    private Button again;
    private BitmapUtils bitmapUtils;
    private TextView textView,changeText;
    private WebView webview;
    private TopHeadScrollView myScrollView;
    private LinearLayout content,search01,search02;
    private RadioGroup radio_group;
    private ImageView upbutton;
    private Dialog webViewDialog;
    private SaundProgressBar mPbar;
    /**
     * Scroll offset at which the tab strip moves into the pinned holder; refreshed from rlayout's
     * bottom edge on each resume.
     */
    private int searchLayoutTop;
    private Handler mHandler = new Handler();
    /**
     * Runs on the main thread and applies messages sent by the background runnable: code 999 sets
     * the rolling status text, and codes 888 and 777 show and hide the scroll-to-top button.
     */
    private Handler textHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 999:
                    // arg1 carries the step number, so only the step equal to toalScore shows the
                    // completion text instead of a random name.
                    if(msg.arg1 != toalScore){
                        changeText.setText((String)msg.obj);
                    }else{
                        changeText.setText("溯源完成");
                    }
                    break;
                case 888:
                    upbutton.setVisibility(View.VISIBLE);
                    break;
                case 777:
                    upbutton.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };
    /**
     * Number of animation steps, taken from TotalScore in the batch reply with zero replaced by 5;
     * textHandler compares against it to find the last step.
     */
    private int toalScore = 0;
    private String httpHead;
    private SharedPreferences mySharedPreferences;
    /**
     * User ID and token read from the "user" preferences; a null id means nobody is logged in, and
     * both are posted with each flow-detail request.
     */
    private String  id,authtoken;
    private View view;
    private Message message;
    /**
     * Bar value for the next animation step, increased once per step and sent as the message code.
     */
    private int progress = 0;
    /**
     * Main-thread handler that takes a progress value in msg.what and hands it to the bar, whose
     * maximum init sets to 100.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int progress = msg.what;
            mPbar.setProgress(progress);
        }
    };
    /**
     * Names from the batch reply's listStrName array; the runnable picks one at random for each
     * status text.
     */
    private JSONArray listStrName;
    /**
     * FlowID of each Productlist entry in reply order, so index n matches radio button n for the
     * first five tabs.
     */
    private List<Integer> flowIDlist;
    /**
     * Runs on a worker thread started by the product reply, so it touches no views and posts
     * through the two handlers instead. Each of toalScore steps sends one bar value and three
     * status messages, then sleeps 100 ms; a total of 5 takes about half a second.
     */
    Runnable runnable = new Runnable() {
        int i;
        @Override
        public void run() {
            message = handler.obtainMessage();
            try {
                for(i =1;i <= toalScore;i++){
                    // Only the code is passed on: sendEmptyMessage builds a fresh message carrying
                    // the current progress, and the counter then moves up by one.
                    message.what = progress++;
                    handler.sendEmptyMessage(message.what);
                    for(int k = 0;k < 3;k++) {
                        Message textMsg = new Message();
                        textMsg.what = 999;
                        if(listStrName != null){
                            textMsg.arg1 = i;
                            // Math.random() is below 1, so the index falls between 0 and length
                            // minus 1; with 4 names, a draw of 0.99 gives index 3.
                            textMsg.obj = "溯源中："+listStrName.get((int) (Math.random() * listStrName.length()));
                        }
                        textHandler.sendMessage(textMsg);
                    }
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    private static final String LOG_TAG = "WebViewDemo";

    /**
     * Request timeout taken from the application object and applied to every HttpUtils call in
     * this class.
     */
    private int outTime;

    /**
     * Stores the two strings in the arguments bundle under the param1 and param2 keys.
     */
    public static QScanFrag newInstance(String param1, String param2) {
        QScanFrag fragment = new QScanFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public QScanFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated before init runs, because init looks up every child view
        // through this field.
        view = inflater.inflate(R.layout.fragment_qscan, container, false);
        mySharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        id = mySharedPreferences.getString("userid",null);
        authtoken = mySharedPreferences.getString("authtoken","");
        //---------------------------取出application-------------------------------
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        outTime = sysApplication.getOutTime();
        //--------------------------------------------------------------------------
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;  // 屏幕宽度（像素）

        // init also builds the loading dialog and hooks the listeners, so it has to run before any
        // reply or tab change arrives.
        init();
        bitmapUtils = new BitmapUtils(getActivity());
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_unlogin);
        bitmapUtils.configDefaultLoadingImage(R.drawable.user_unlogin);
        textView = (TextView)view.findViewById(R.id.text);
        again = (Button)view.findViewById(R.id.again);
        content = (LinearLayout) view.findViewById(R.id.content);
        // The result area and the retry button stay hidden until a reply or an error is shown.
        content.setVisibility(View.INVISIBLE);
        again.setVisibility(View.INVISIBLE);
        again.setOnClickListener(this);
        // Without a stored user ID the login screen opens first; otherwise the scanner opens at
        // once. Both use request code 100, which onActivityResult handles.
        if(id == null){
            Intent i = new Intent();
            i.putExtra("after_login_flag","1");
            i.setClass(getActivity(), SMSLogin.class);
            startActivityForResult(i, 100);
        }else if(id != null){
            Intent i = new Intent();
            i.setClass(getActivity(), CaptureActivity.class);
            startActivityForResult(i, 100);
        }
        return view;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 covers scanner launches; the result is read only when the result code is also
        // 100, and its extras must carry a "result" string.
        if(requestCode == 100) {
            if (resultCode == 100) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result");
                // A null result means the scanner returned nothing, so a retry button that
                // relaunches the scanner is shown.
                if (result == null) {
                    textView.setText("未扫描二维码");
                    again.setVisibility(View.VISIBLE);
                    again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            again.setVisibility(View.INVISIBLE);
                            textView.setVisibility(View.INVISIBLE);
                            i.setClass(getActivity(), CaptureActivity.class);
                            startActivityForResult(i, 100);
                        }
                    });
                    textView.setVisibility(View.VISIBLE);
                } else {
                    // For "x?productcode=AB12" the split gives two parts and AB12 is requested.
                    // Text without the marker gives one part, a second marker gives three, and a
                    // marker at the very end gives one because split drops a trailing empty
                    // string. Every case except two parts is reported as unsupported.
                    String[] strings = result.split("productcode=");
                        if (strings.length == 2) {
                            getWebContent(strings[1]);
                        } else {
                            textView.setText("抱歉，暂不支持外部产品二维码扫描。");
                            again.setVisibility(View.VISIBLE);
                            again.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent();
                                    again.setVisibility(View.INVISIBLE);
                                    textView.setVisibility(View.INVISIBLE);
                                    i.setClass(getActivity(), CaptureActivity.class);
                                    startActivityForResult(i, 100);
                                }
                            });
                            textView.setVisibility(View.VISIBLE);
                        }
                }
            }
        }else if(requestCode == 101){
            // Code 101 comes from the login button set in onResume; the ID is read again so that a
            // successful login now offers the scanner.
            mySharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
            id = mySharedPreferences.getString("userid", null);
            if (id != null) {
                textView.setText("产品溯源信息点点按钮扫一扫就能看到啦～");
                again.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                again.setText("去扫扫");
                again.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(getActivity(), CaptureActivity.class);
                        startActivityForResult(i, 100);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        // Refreshed on each resume as the threshold onScroll compares against.
        searchLayoutTop = rlayout.getBottom();
        // The ID is read again so that a login or logout made elsewhere is seen when the fragment
        // returns; without one, the retry button turns into a login button using request code 101.
        mySharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        id = mySharedPreferences.getString("userid",null);
        if(id == null){
            textView.setText("登陆之后才可操作");
            again.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            again.setText("登陆");
            again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("after_login_flag","1");
                    i.setClass(getActivity(), SMSLogin.class);
                    startActivityForResult(i, 101);
                }
            });
        }
        super.onResume();
    }

    /**
     * Shows a loading dialog, then posts with an empty body and the product code in the query
     * string. On success it fills the detail area and loads the first flow; on a parse error or a
     * failed request it shows a message and the retry button.
     */
    public void getWebContent(final String goodscode){
        final CustomDialogView customDialogView = new CustomDialogView();
        final Dialog dialog = customDialogView.createLoadingDialog(getActivity());
        dialog.show();
        final RequestParams params = new RequestParams();
        final String url = httpHead+"/InterFace/BatchInfo.aspx?mcode=GetRichScan13&Code="+goodscode;
        Log.e("====url", url);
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

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.e("","==qscan="+stringResponseInfo.result);
                // Dismissed before the view check so the dialog closes even when the view is
                // already gone.
                dialog.dismiss();
                // onDestroyView has nulled radio_group when the user left the tab before the reply.
                if (getView() == null) {
                    return;
                }
                content.setVisibility(View.VISIBLE);
                if(again != null){
                    again.setVisibility(View.INVISIBLE);
                }
                TextView details_nol = (TextView) view.findViewById(R.id.details_nol),//批号
                        details_name = (TextView) view.findViewById(R.id.details_name),//品名
                        details_grade = (TextView) view.findViewById(R.id.details_grade);//等级
                LinearLayout gradeContainer = (LinearLayout) view.findViewById(R.id.gradecontainer);
                try {
                    JSONObject object = new JSONObject(stringResponseInfo.result);
                    String BatchName = object.getString("BatchName"),
                            BatchNumber = object.getString("BatchNumber"),
                            GradeName = object.getString("GradeName"),
                            PBName = object.getString("PBName"),
                            TotalScore = object.getString("TotalScore");
                    toalScore = Integer.parseInt(TotalScore);

                    // A zero total would give the runnable's loop no steps, so 5 is used and the
                    // animation still runs.
                    if(0 == toalScore){
                        toalScore = 5;
                    }
                    // The worker starts here, before listStrName is assigned below; the runnable
                    // checks it for null on each step.
                    new Thread(runnable).start();
                    listStrName = object.getJSONArray("listStrName");
                    JSONArray GradeList = object.getJSONArray("GradeList");
                    JSONArray Productlist = object.getJSONArray("Productlist");
                    details_name.setText("品名：" + PBName);
                    details_grade.setText("等级：" + GradeName);
                    details_nol.setText("批次：" + BatchNumber);
                    // Width 0 with weight 1 makes each grade text take an equal share of the row,
                    // so three grades get a third each.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
                    for(int k = 0;k < GradeList.length();k++){
                        JSONObject object1 = GradeList.getJSONObject(k);
                        String GName = object1.getString("GName");
                        TextView textView = new TextView(getActivity());
                        textView.setText(GName);
                        textView.setGravity(Gravity.RIGHT);
                        textView.setTextColor(getResources().getColor(R.color.black));
                        textView.setTextSize(13);
                        gradeContainer.addView(textView,lp);
                    }
                    // A fresh list is built for each reply, so flow IDs from an earlier product
                    // are not reused.
                    flowIDlist = new ArrayList<>();
                    for(int j = 0; j < Productlist.length();j++){
                        JSONObject jsonObject = Productlist.getJSONObject(j);
                        String TypeName = jsonObject.getString("TypeName");
                        // Only indexes 0 to 4 have a radio button to label; later entries still
                        // add their FlowID.
                        if(j <= 4){
                            RadioButton childRB = (RadioButton)radio_group.getChildAt(j);
                            if(TypeName != null) {
                                childRB.setText(TypeName);
                            }else {
                                childRB.setText("--");
                            }
                        }
                        int FlowID = jsonObject.getInt("FlowID");
                        flowIDlist.add(FlowID);
                        // The first entry is styled as selected and loaded directly rather than
                        // through the tab listener, so webViewDialog is not shown for it.
                        if(j == 0){
                            RadioButton childRB = (RadioButton)radio_group.getChildAt(0);
                            childRB.setTextColor(getResources().getColor(R.color.indexwhite));
                            childRB.setBackground(getResources().getDrawable(R.color.green));
                            getWebContent(FlowID);
                        }

                    }
                }catch (JSONException e) {
                    // A missing key or a non-JSON body ends here: the partly filled detail area is
                    // hidden and the retry button relaunches the scanner.
                    e.printStackTrace();
                    content.setVisibility(View.INVISIBLE);
                    textView.setText("抱歉，暂无此产品溯源信息。");
                    again.setVisibility(View.VISIBLE);
                    again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            again.setVisibility(View.INVISIBLE);
                            textView.setVisibility(View.INVISIBLE);
                            i.setClass(getActivity(), CaptureActivity.class);
                            startActivityForResult(i, 100);
                        }
                    });
                    textView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                // The retry button keeps whichever listener was set last, which is the fragment's
                // own onClick unless a later result replaced it.
                dialog.dismiss();
                textView.setVisibility(View.VISIBLE);
                textView.setText("亲～网络不太稳定哦");
                again.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the retry button is routed here; it hides the message and reopens the scanner with
        // request code 100.
        int id = v.getId();
        switch (id){
            case R.id.again:
                Intent i = new Intent();
                again.setVisibility(View.INVISIBLE);
                textView.setVisibility(View.INVISIBLE);
                i.setClass(getActivity(), CaptureActivity.class);
                startActivityForResult(i, 100);
                break;
        }
    }


    /**
     * Shares the platform class's simple name, so an unqualified WebChromeClient in this class,
     * including MyWebChromeClient's superclass, means this one. It closes webViewDialog when a
     * page reports 100 percent.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int progress)
        {
            // 当加载到100%的时候关闭加载对话框
            if ( progress == 100 ) {
                if(webViewDialog.isShowing()){
                    webViewDialog.dismiss();
                }
            }
            super.onProgressChanged(view, progress);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is a view id; its button's position plus one gives 1 to 5, and that minus one
        // is the button index and the flowIDlist index. A tab without a flow loads nothing.
        checkedId = group.indexOfChild(group.findViewById(checkedId)) + 1;
        switch (checkedId){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // For the third button checkedId is 3, so index 2 gets the green style, and
                // flowIDlist.get(2) is loaded only if at least three flows came back.
                SetRadioButtonCheck(group,checkedId - 1);
                if(flowIDlist != null && flowIDlist.size() >= checkedId){
                    webViewDialog.show();
                    getWebContent(flowIDlist.get(checkedId -1));
                }
                break;
        }
    }

    /**
     * Paints the button at checkedIndex green with light text and every other child white with
     * green text; an index outside the children leaves all of them white.
     */
    private void SetRadioButtonCheck(RadioGroup radio_group, int checkedIndex)
    {
        int childCount = radio_group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i != checkedIndex)
            {
                RadioButton rb = (RadioButton)radio_group.getChildAt(i);
                rb.setBackground(getResources().getDrawable(R.color.white));
                rb.setTextColor(getResources().getColor(R.color.green));
            }
            else
            {
                RadioButton rb = (RadioButton)radio_group.getChildAt(i);
                rb.setBackground(getResources().getDrawable(R.color.green));
                rb.setTextColor(getResources().getColor(R.color.indexwhite));
            }
        }
    }

    final class DemoJavaScriptInterface
    {
        DemoJavaScriptInterface()
        {

        }

        public void clickOnAndroid()
        {

        }
    }
    /**
     * Extends the inner WebChromeClient, so its progress callback still closes webViewDialog
     * through super.
     */
    final class MyWebChromeClient extends WebChromeClient
    {
        MyWebChromeClient()
        {
            super();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            // Alerts from page scripts are logged and confirmed at once, so no alert dialog
            // appears.
            Log.d(LOG_TAG,message);
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress)
        {

            super.onProgressChanged(view, progress);
        }
    }
    @Override
    public void onDestroyView() {
        // Pending callbacks on mHandler are dropped so that none of them runs against a destroyed
        // view.
        mHandler.removeCallbacksAndMessages(null);
        radio_group = null;
        System.gc();
        super.onDestroyView();
    }
    /**
     * Looks up the child views from view, builds webViewDialog and attaches the tab, scroll and
     * top-button listeners, so view must already be inflated.
     */
    private void init() {
        webview = (WebView)view.findViewById(R.id.webview);
        changeText = (TextView)view.findViewById(R.id.changetext);
        radio_group = (RadioGroup)view.findViewById(R.id.radio_group);
        myScrollView=(TopHeadScrollView)view.findViewById(R.id.topheadscrollview);
        search01=(LinearLayout)view.findViewById(R.id.search01);
        search02=(LinearLayout)view.findViewById(R.id.search02);
        rlayout = (RelativeLayout)view.findViewById(R.id.rlayout);
        CustomDialogView customDialogView = new CustomDialogView();
        webViewDialog = customDialogView.createLoadingDialog(getActivity());

        radio_group.setOnCheckedChangeListener(this);//radiobutton的点击事件
        myScrollView.setOnScrollListener(this);
        upbutton = (ImageView) view.findViewById(R.id.upbutton);
        upbutton.setVisibility(View.INVISIBLE);
        upbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myScrollView.scrollTo(0, 0);
            }
        });
        mPbar = (SaundProgressBar) view.findViewById(R.id.regularprogressbar);
        mPbar.setMax(100);
        Drawable indicator = getResources().getDrawable(R.drawable.flag);
        // Five pixels of extra width are added to the flag's bounds, so a 40 by 40 flag gets a 45
        // by 40 rectangle.
        Rect bounds = new Rect(0, 0, indicator.getIntrinsicWidth() + 5, indicator.getIntrinsicHeight());
        indicator.setBounds(bounds);
        mPbar.setProgressIndicator(indicator);
        mPbar.setProgress(0);
        mPbar.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the single radio_group between the two holders: at or past searchLayoutTop it goes
     * into search01, otherwise back into search02. The parent check stops it from being removed
     * and re-added on every scroll event, and removal must come first because a view can have only
     * one parent.
     */
    @Override
    public void onScroll(int scrollY) {
        if (scrollY >= searchLayoutTop) {
            if (radio_group.getParent() != search01) {
                search02.removeView(radio_group);
                search01.addView(radio_group);
            }
        } else {
            if (radio_group.getParent() != search02) {
                search01.removeView(radio_group);
                search02.addView(radio_group);
            }
        }
    }


    /**
     * Posts the token and user ID in the body and the flow ID in the query, then shows the
     * returned HTML in the WebView.
     */
    public void getWebContent(final int flowID) {
        final RequestParams params = new RequestParams();
        params.addBodyParameter("authtoken", authtoken);
        params.addBodyParameter("userid", id);
        String url = httpHead+"/InterFace/BatchInfo.aspx?mcode=RichThirdDetail&FlowID="+flowID;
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
                    // FlowName must be present or a JSONException is thrown, even though only
                    // content is displayed.
                    String FlowName = jsonObject.getString("FlowName");
                    String content = jsonObject.getString("content");
                    // On a screen 1080 px wide the initial scale below is 1080*100/600 - 5 = 175
                    // percent, and the single-column layout fits the text to that width.
                    webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    //设置自适应屏幕，两者合用
                    webview.setInitialScale(width*100/600 - 5);
                    // The loading dialog shown by onCheckedChanged is closed by the
                    // WebChromeClient at 100 percent, or below on a JSON error or a failed
                    // request. The HTML is passed as it is, so a '#' or '%' in it does not cut or
                    // garble it.
                    webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                    // The client is set after the load call; it dismisses webViewDialog once
                    // progress reaches 100.
                    webview.setWebChromeClient(new WebChromeClient());
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(webViewDialog.isShowing()){
                        webViewDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the dialog is closed only when a user ID is present.
                if (id != null) {
                    if(webViewDialog.isShowing()){
                        webViewDialog.dismiss();
                    }
                }
            }
        });
    }
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 11 dp at density 1.5 gives 16.5
     * plus 0.5, so 17 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * The inverse of dip2px with the same rounding: 25 px at density 1.5 gives about 16.67 plus
     * 0.5, so 17 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
