/*
 * Fetches the product category tree with an xUtils POST and displays it in an ExpandableListView,
 * one group per top-level category. onCreate reads the server prefix into httpHead and calls
 * JSONParser, which resets the three list fields, sends the request and, in onSuccess, fills them
 * in parallel. Index i of strings_one, strings_onepic and strings_sec holds the name, image URL
 * and child names of the same top-level category. The adapter and listeners are created only
 * inside onSuccess, so the list stays empty until a response arrives, and a failure shows only a
 * toast. Expanding one group collapses all others.
 */
package com.qualelor.yrksmall.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kinds extends ActionBarActivity {
    /**
     * Server prefix from SysApplication; JSONParser appends the category endpoint path to it.
     */
    String httpHead;
    /**
     * Top-level category names; a name's position in this list is its group position and group id.
     */
    ArrayList<String> strings_one;
    /**
     * Top-level category image URLs, loaded by BitmapUtils into each group's logo.
     */
    ArrayList<String> strings_onepic;
    /**
     * Child category names, one inner list per group at the same index as strings_one.
     */
    ArrayList<ArrayList<String>> strings_sec;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kinds);
        SysApplication.getInstance().addActivity(this);//管理器类“注册”这个Activity
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("商品分类");//设置该Activity的标题，显示在Actionbar上
        actionBar.setDisplayHomeAsUpEnabled(true);//打开支持左侧返回键
        actionBar.setDisplayShowHomeEnabled(false);//设置是否以logo图标的形式呈现在Actionbar上

        JSONParser();//解析商品分类数据

    }
    public void JSONParser(){

        //创建数据集合
        strings_one = new ArrayList<String>();
        strings_onepic = new ArrayList<String>();
        strings_sec = new ArrayList<ArrayList<String>>();
        // mcode is sent both as a body parameter and in the query string of the URL.
        RequestParams params = new RequestParams();
        params.addBodyParameter("mcode", "GetProductCata");
        final String  url = httpHead+"/InterFace/Product.aspx?authtoken=YOUR_AUTH_TOKEN&mcode=GetProductCata";
        Log.e("==url==",url);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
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

                        try {
                            Log.e("order======",stringResponseInfo.result);
                            // Expected shape:
                            // {"ol":[{"CataName":"Food","CataPic":"u1","SubCata":{"totalcount":"2","ol":[{"CataName":"Rice"},{"CataName":"Tea"}]}}]}
                            // gives strings_one [Food], strings_onepic [u1] and strings_sec
                            // [[Rice, Tea]]; each entry must also carry CataID, ParentCataID and
                            // CataLevel.
                            JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
                            JSONArray jsonArray = jsonObject.getJSONArray("ol");
                            for(int i = 0 ; i<jsonArray.length();i++){
                                ArrayList<String> arrayList = new ArrayList<String>();
                                JSONObject jb = jsonArray.getJSONObject(i);
                                // getString throws JSONException for any missing key, which leaves
                                // the loop and skips every later entry.
                                String CataID = jb.getString("CataID");
                                String CataName = jb.getString("CataName");
                                String ParentCataID = jb.getString("ParentCataID");
                                String CataPic = jb.getString("CataPic");
                                String CataLevel = jb.getString("CataLevel");

                                // Adding at index i is the same as appending, because each list
                                // already holds exactly i entries at this point.
                                strings_one.add(i,CataName);
                                strings_onepic.add(i,CataPic);

                                // At the first level SubCata is an object holding totalcount
                                // and ol; a category without children may have none, and gets an
                                // empty child list. At the second level it is only read as text.
                                JSONObject SubCata = jb.optJSONObject("SubCata");
                                String totalcount1 = SubCata == null ? "0" : SubCata.getString("totalcount");
                                JSONArray ol1 = SubCata == null ? new JSONArray() : SubCata.getJSONArray("ol");
                                for(int j = 0; j<ol1.length();j++){
                                    JSONObject jbb = ol1.getJSONObject(j);
                                    String CataID1 = jbb.getString("CataID");
                                    String CataName1 = jbb.getString("CataName");
                                    String ParentCataID1 = jbb.getString("ParentCataID");
                                    String CataPic1 = jbb.getString("CataPic");
                                    String CataLevel1 = jbb.getString("CataLevel");
                                    // At the second level the SubCata key must still exist, or
                                    // JSONException ends parsing for all remaining entries.
                                    String SubCata1 = jbb.getString("SubCata");

                                    arrayList.add(j,CataName1);
                                }
                                // The child list is added only after the inner loop, so
                                // strings_sec gets the group's entry once all its children parsed.
                                strings_sec.add(i,arrayList);


                            }
                            Log.e("strings_one====",""+strings_one);
                            Log.e("strings_sec====",""+strings_sec);


                        } catch (JSONException e) {
                            // A parse error is only logged; execution continues and builds the
                            // adapter from whatever the lists hold.
                            e.printStackTrace();
                        }
                        // The adapter reads the three list fields directly, so its counts follow
                        // their current contents.
                        final ExpandableListAdapter adapter =new BaseExpandableListAdapter () {
                            //一级列表项目对应logo
                            int[] logos = new int[]{
                                    R.drawable.ic_launcher,
                                    R.drawable.ic_launcher,
                                    R.drawable.ic_launcher,
                            };
                            //二级列表项目logo
                            public int[][] generallogos = {
                                    {
                                            R.drawable.ic_launcher,
                                            R.drawable.ic_launcher,
                                            R.drawable.ic_launcher,
                                            R.drawable.ic_launcher,
                                            R.drawable.ic_launcher,
                                            R.drawable.ic_launcher,
                                            R.drawable.ic_launcher,
                                    },{
                                    R.drawable.ic_launcher,
                                    R.drawable.ic_launcher,
                                    R.drawable.ic_launcher,
                                    R.drawable.ic_launcher,
                                    R.drawable.ic_launcher,
                                    R.drawable.ic_launcher,
                                    R.drawable.ic_launcher,
                            },{
                                    R.drawable.ic_launcher,
                                    R.drawable.ic_launcher,
                                    R.drawable.ic_launcher,
                                    R.drawable.ic_launcher,
                                    R.drawable.ic_launcher,
                                    R.drawable.ic_launcher,
                                    R.drawable.ic_launcher,
                            }
                            };
                            //获得某个一级列表项目的基本视图对象
                            TextView getTextView(){
                                //新的布局参数，整个控件占满一行，第二个参数为控件高度
                                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, 64);
                                //创建文本框控件视图
                                TextView textView = new TextView(Kinds.this);
                                //设置布局参数
                                textView.setLayoutParams(lp);
                                //显示文本的对齐方式为：垂直居中
                                textView.setGravity(Gravity.CENTER_VERTICAL);
                                //内边距
                                textView.setPadding(0, 0, 0, 0);
                                //字体大小
                                textView.setTextSize(20);
                                //字体颜色
                                textView.setTextColor(Color.BLACK);

                                // Each call creates a new full-width TextView 64 pixels high with
                                // black 20sp text; group and child views restyle it afterwards.
                                return textView;
                            }

                            //得到一级列表项目的个数
                            @Override
                            public int getGroupCount() {
                                // Group count is the number of top-level names parsed, so with no
                                // data the list shows no groups.
                                return strings_one.size();
                            }

                            //获取指定组位置处的组数据
                            @Override
                            public Object getGroup (int groupPosition ){
                                return strings_one.get(groupPosition);
                            }

                            //获取指定组位置的ID
                            @Override
                            public long getGroupId(int groupPosition) {
                                // The group position itself serves as the id.
                                return groupPosition;
                            }

                            //获得某个一级列表下二级列表项目的个数
                            @Override
                            public int getChildrenCount(int groupPosition) {
                                // Looks up the inner list at the same index; a group whose SubCata
                                // was absent returns 0.
                                return strings_sec.get(groupPosition).size();
                            }

                            //获得二级列表中的某个项目内容（组ID，子项ID）
                            @Override
                            public Object getChild(int groupPosition, int childPosition) {
                                return strings_sec.get(groupPosition).get(childPosition);
                            }

                            //获得二级列表项目的id
                            @Override
                            public long getChildId(int groupPosition, int childPosition) {
                                // Child ids are only the position within the group, so children of
                                // different groups share ids.
                                return childPosition;
                            }

                            //指示组和子项的Id是否在基础数据的改变中保持稳定。这意味着该ID引用同一对象的数据组织的相同数据。
                            @Override
                            public boolean hasStableIds() {
                                return true;
                            }

                            //一级列表的视图
                            @Override
                            public View getGroupView(
                                    int groupPosition,
                                    boolean isExpanded,
                                    View convertView,//视图重用，第一次为null
                                    ViewGroup parent)
                            {
                                // A fresh layout is built on every call; convertView is not
                                // reused.
                                LinearLayout ll = new LinearLayout(Kinds.this);         //新线性布局
                                ll.setOrientation(LinearLayout.HORIZONTAL);             //设置线性布局的显示方向，这里是水平
                                ImageView logo = new ImageView(Kinds.this);             //新图像控件
                                ll.setGravity(Gravity.CENTER_VERTICAL);                 //内容在线性布局中垂直居中
                                ll.setPadding(100, 40, 0, 40);                          //内边距
                                // BitmapUtils loads the image at the group's CataPic URL
                                // asynchronously into the logo, which is added next at 100 by 100
                                // pixels.
                                BitmapUtils bitmapUtils = new BitmapUtils(Kinds.this);
                                bitmapUtils.display(logo, strings_onepic.get(groupPosition));
                                ll.addView(logo, 100, 100);                                    //线性布局中增加该控件
                                TextView textView= getTextView();                       //得到基本的文本控件视图
                                textView.setTextColor(Color.BLACK);                     //颜色
                                textView.setPadding(50, 0, 0, 0);                        //内边距：左边50个像素
                                textView.setText(getGroup(groupPosition).toString());     //显示文本
                                ll.addView(textView,ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);   //线性布局中增加该控件，占满
                                return ll;
                            }

                            //二级列表的视图
                            @Override
                            public View getChildView(
                                    int groupPosition,
                                    int childPosition,
                                    boolean isLastChild,
                                    View convertView, //视图重用，第一次为null
                                    ViewGroup parent) {
                                // 声明一个存放屏幕宽和高的容器。
                                DisplayMetrics metric = new DisplayMetrics();

                                // 得到屏幕的宽和高
                                getWindowManager().getDefaultDisplay().getMetrics(metric);

                                // 声明一个变量记录屏幕的 宽。
                                int width = metric.widthPixels;// 获取屏幕的宽

                                // 声明一个变量记录屏幕的 高。
                                int heightPixels = metric.heightPixels;// 获取屏幕高
                                LinearLayout ll = new LinearLayout(Kinds.this);         //新线性布局
                                ll.setOrientation(LinearLayout.HORIZONTAL);             //设置线性布局的显示方向，这里是水平
                                // Each child row is as wide as the screen, measured again on every
                                // call, and uses the childkinds_bg color.
                                ll.setLayoutParams(new LinearLayout.LayoutParams(width, HorizontalScrollView.LayoutParams.WRAP_CONTENT));
                                ll.setBackgroundColor(getResources().getColor(R.color.childkinds_bg));
                                ll.setGravity(Gravity.CENTER);    //内容在线性布局中居中
                                TextView textView= getTextView();                       //得到基本的文本控件视图
                                textView.setGravity(Gravity.CENTER);
                                textView.setPadding(0, 30, 0, 30);                    //内边距：上下各30个像素
                                textView.setText(getChild(
                                        groupPosition,
                                        childPosition).toString());//显示文本
                                // Overrides the 20 set in getTextView so child names appear
                                // smaller than group names.
                                textView.setTextSize(15);

                                ll.addView(textView,ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);

                                return ll ;
                            }

                            //是否选中指定位置上的子项
                            @Override
                            public boolean isChildSelectable ( int groupPosition, int childPosition){
                                // Returning true lets the list deliver child clicks to the
                                // OnChildClickListener set below.
                                return true ;
                            }
                        };

                        // The view is looked up inside the callback, so R.id.list in
                        // activity_kinds must be an ExpandableListView.
                        final ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.list);
                        //调用适配器注入数据
                        expandableListView.setAdapter(adapter);
                        //事件监听
                        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                            @Override
                            public void onGroupExpand(int groupPosition) {
                                //设置只有一个组展开
                                for (int i = 0; i < adapter.getGroupCount(); i++) {
                                    if (groupPosition != i) {
                                        expandableListView.collapseGroup(i);
                                    }
                                }
                            }
                        });

                        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(
                                    ExpandableListView parent,
                                    View v,
                                    int groupPosition,
                                    int childPosition, long id) {
                                // The toast shows the child name from strings_sec; returning false
                                // reports the click as not handled.
                                Toast.makeText(Kinds.this, "你点击了" + adapter.getChild(groupPosition, childPosition), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        });

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On failure the lists stay empty and no adapter is set, so the screen
                        // shows only this toast.
                        Toast.makeText(Kinds.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                    }
                });



    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Kinds"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Kinds"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
        MobclickAgent.onPause(this);
    }


}
