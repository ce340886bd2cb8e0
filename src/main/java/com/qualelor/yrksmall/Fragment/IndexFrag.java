/*
 * Hosts a home screen whose four radio-button tabs swap a child fragment inside
 * R.id.fragment_container_sec. onCreateView inflates or reuses the layout and then calls init,
 * which shows a default page, attaches the tab listener, creates the four tab fragments and sets
 * the first tab's highlight. Each later tab change goes through onCheckedChanged, which recolours
 * the labels and underlines and replaces the container with the stored fragment for that tab.
 * onDestroyView drops the view and widget references, and onDetach clears the platform child
 * fragment manager field.
 */
package com.qualelor.yrksmall.Fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.Tools.CheckNetState;

import java.lang.reflect.Field;

/**
 *
 * 主fragment
 * 包含首页，发现，广场，分类四个功能的子fragment
 */
public class IndexFrag extends Fragment  implements
        RadioGroup.OnCheckedChangeListener {

    /**
     * The inflated layout, kept across onCreateView calls until onDestroyView sets it to null.
     */
    private View view;

    /**
     * Reassigned by each init and each tab change; a transaction is used for a single replace and
     * commit.
     */
    private FragmentTransaction fragmentTransaction;


    /**
     * The four tab labels; the selected one gets indexwhite text and the others get lightgreen.
     */
    private RadioButton select,find,guangchang,kinds;

    /**
     * Underline images under the four tabs, in the same order as the labels; the selected one
     * shows the indexwhite colour and the rest are cleared with resource 0.
     */
    private ImageView xhx1,xhx2,xhx3,xhx4;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    //储存user信息的容器
    private SharedPreferences mySharedPreferences;

    private String mParam1;
    private String mParam2;

    /**
     * Created anew by each init call and reused on every switch to their tab, so returning to a
     * tab shows the same instance again.
     */
    private SecFrag_Select mSecSelectFrag;
    private SecFrag_Find mSecFindFrag;
    private SecFrag_Guangchang mSecGuangchangFrag;
    private SecFrag_Kinds mSecFrag_kinds;



    public IndexFrag() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 复用已创建的view，先从旧的父布局中移除
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_index, container, false);
        }
        // A view can have only one parent, so a reused view still attached to an old container
        // would fail when it is added to the new one.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }

        // This runs on every onCreateView, so each new view gets a new default page (in place of
        // any earlier one) and four new tab fragments.
        init();

        return view;
    }


    /**
     * 初始化方法util
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void init(){


        //首页第二模块按钮组
        RadioGroup mThirdRG = (RadioGroup)view.findViewById(R.id.sec_rg);
        ((RadioButton)mThirdRG.getChildAt(0)).setChecked(true);

        //默认fragment的载入
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Child 0 is checked before the listener is attached, so this replace is the only transaction
        // at startup; on a recreated view it takes the place of the page the child manager still
        // holds. The page shown here is a separate instance from mSecSelectFrag, and the first tab
        // switch replaces it.
        fragmentTransaction.replace(R.id.fragment_container_sec, new SecFrag_Select()).commit();



        //控件id绑定，组监听
        mThirdRG.setOnCheckedChangeListener(this);

        //读取用户id
        mySharedPreferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
        // The user id is read with an empty-string default, and the value is not stored.
        mySharedPreferences.getString("userid", "");

        //首页nv的第二模块的fragment初始化
        mSecSelectFrag = new SecFrag_Select();
        mSecFindFrag =  new SecFrag_Find();
        mSecGuangchangFrag = new SecFrag_Guangchang();
        mSecFrag_kinds = new SecFrag_Kinds();


        //首页二级nv控件实例化
        select = (RadioButton)view.findViewById(R.id.select);
        xhx1 = (ImageView)view.findViewById(R.id.xiahuaxian1);
        select.setTextColor(getResources().getColor(R.color.indexwhite));


        find = (RadioButton)view.findViewById(R.id.find);
        xhx2 = (ImageView)view.findViewById(R.id.xiahuaxian2);

        guangchang = (RadioButton)view.findViewById(R.id.guangchang);
        xhx3 = (ImageView)view.findViewById(R.id.xiahuaxian3);

        kinds = (RadioButton)view.findViewById(R.id.kinds);
        xhx4 = (ImageView)view.findViewById(R.id.xiahuaxian4);



        // Makes the first underline visible to match the checked first tab; the others are cleared
        // in case a reused view still shows an earlier state.
        xhx1.setImageResource(R.color.indexwhite);
        xhx2.setImageResource(0);
        xhx3.setImageResource(0);
        xhx4.setImageResource(0);






    }

    /**
     * 检测网络
     *
     * @return true:有网，false:没网
     */
    public boolean CheckNet() {
        // The network check is built from the host activity each time the method is called.
        CheckNetState n = new CheckNetState(getActivity());
        return n.isNetOk();
    }

    //二级nv监听方法：主页面切换的四个导航
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onCheckedChanged(RadioGroup group, int checkedId) {


        // A transaction is begun before the switch; for an unknown id the default case commits
        // nothing, and this transaction is abandoned.
        fragmentTransaction = getChildFragmentManager().beginTransaction();

        switch (checkedId) {
            case R.id.select:
                select.setTextColor(getResources().getColor(R.color.indexwhite));
                find.setTextColor(getResources().getColor(R.color.lightgreen));
                guangchang.setTextColor(getResources().getColor(R.color.lightgreen));
                kinds.setTextColor(getResources().getColor(R.color.lightgreen));
                //隐藏ImageView
                xhx4.setImageResource(0);
                xhx1.setImageResource(R.color.indexwhite);
                xhx2.setImageResource(0);
                xhx3.setImageResource(0);

                //fragment的切换
                fragmentTransaction.replace(R.id.fragment_container_sec,mSecSelectFrag);



                fragmentTransaction.commit();
                break;
            case R.id.find:


                select.setTextColor(getResources().getColor(R.color.lightgreen));
                find.setTextColor(getResources().getColor(R.color.indexwhite));
                guangchang.setTextColor(getResources().getColor(R.color.lightgreen));
                kinds.setTextColor(getResources().getColor(R.color.lightgreen));
                //隐藏ImageView
                xhx4.setImageResource(0);
                xhx1.setImageResource(0);
                xhx2.setImageResource(R.color.indexwhite);

                // The Find page is given a page number of "1" on every switch to it, before it is
                // placed in the container.
                Bundle b = new Bundle();
                b.putString("pagenum", "1");
                mSecFindFrag.setBundle(b);

                xhx3.setImageResource(0);

                //fragment的切换
                fragmentTransaction.replace(R.id.fragment_container_sec,mSecFindFrag);
                fragmentTransaction.commit();

                break;

            case R.id.guangchang:

                select.setTextColor(getResources().getColor(R.color.lightgreen));
                find.setTextColor(getResources().getColor(R.color.lightgreen));
                guangchang.setTextColor(getResources().getColor(R.color.indexwhite));
                kinds.setTextColor(getResources().getColor(R.color.lightgreen));
                //隐藏ImageView
                xhx4.setImageResource(0);
                xhx1.setImageResource(0);
                xhx2.setImageResource(0);
                xhx3.setImageResource(R.color.indexwhite);

                //fragment的切换
                fragmentTransaction.replace(R.id.fragment_container_sec, mSecGuangchangFrag);
                fragmentTransaction.commit();

                break;

            case R.id.kinds:

                select.setTextColor(getResources().getColor(R.color.lightgreen));
                find.setTextColor(getResources().getColor(R.color.lightgreen));
                guangchang.setTextColor(getResources().getColor(R.color.lightgreen));
                kinds.setTextColor(getResources().getColor(R.color.indexwhite));
                //隐藏ImageView
                xhx4.setImageResource(R.color.indexwhite);
                xhx1.setImageResource(0);
                xhx2.setImageResource(0);
                xhx3.setImageResource(0);

                //fragment的切换
                fragmentTransaction.replace(R.id.fragment_container_sec,mSecFrag_kinds);
                fragmentTransaction.commit();

                break;

            default:
                break;
        }
    }

    public void searchProduct() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Reflects into the platform Fragment class and sets its private child fragment
            // manager field to null, so this fragment keeps no reference to the old manager once
            // detached; a missing or inaccessible field is rethrown as RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing view makes the next onCreateView inflate a fresh layout instead of reusing this
        // one.
        if(view != null){
            view = null;
        }
        xhx4 = null;
        xhx3 = null;
        xhx2 = null;
        xhx1 = null;
        kinds = null;
        find = null;
        guangchang = null;
        select = null;
        // Requests a garbage collection once the widget references have been dropped; the runtime
        // may ignore it.
        System.gc();
    }
}
