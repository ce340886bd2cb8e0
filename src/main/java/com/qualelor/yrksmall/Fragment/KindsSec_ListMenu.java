/*
 * Shows subcategories as a grid of clickable cells, each built from three parallel string lists
 * (names, ids, image URLs) in a Bundle passed through setBundle. setBundle must be called before
 * onCreateView, because the lists are read there without a null check. Each cell holds an image
 * loaded with BitmapUtils, a name label and a hidden id label, and tapping a cell starts
 * SecGoodsList with that category's id and name.
 */
package com.qualelor.yrksmall.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.qualelor.yrksmall.Activity.SecGoodsList;
import com.qualelor.yrksmall.R;

import java.util.ArrayList;

/**
 * 分类二级菜单 以grid形式展示子分类的fragment
 *
 */
public class KindsSec_ListMenu extends Fragment {

    private View view;
    private  Bundle bundle;
    private  ArrayList<String> list ,idlist,piclist;



    public KindsSec_ListMenu() {

    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * The bundle is stored as given; only the three list keys read in onCreateView are used.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       // With no container, nothing is inflated and the method returns the existing view, which is
       // null on the first call.
       if(container!=null){
           view = inflater.inflate(R.layout.fragment_kinds_sec__list_menu,container,false);

           DisplayMetrics metric = new DisplayMetrics();
           getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
           int width = metric.widthPixels;  // 屏幕宽度（像素）
           int height = metric.heightPixels;  // 屏幕高度（像素）


           GridLayout grid = (GridLayout) view.findViewById(R.id.grid);


           // The id and picture lists are indexed by the positions of the name list, so each must
           // be at least as long as it.
           list = getBundle().getStringArrayList("kindsSec_listMenu");
           idlist = getBundle().getStringArrayList("kindsSec_listMenu_id");
           piclist = getBundle().getStringArrayList("kindsSec_listMenu_pic");
           for(int i = 0;i<list.size();i++){

               LinearLayout ll = new LinearLayout(getActivity());
               ll.setOrientation(LinearLayout.VERTICAL);
               // The image cell is a third of eight elevenths of the screen width, and its height
               // is two thirds of that, using integer division; for a width of 1080, 1080/11*8/3 =
               // 261 and 261/3*2 = 174.
               LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width/11*8/3,width/11*8/3/3*2);
               ImageView imageView = new ImageView(getActivity());
               // The grey placeholder is shown until BitmapUtils replaces it with the loaded
               // picture.
               imageView.setImageDrawable(getResources().getDrawable(R.drawable.default_gray_bg));
               imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
               BitmapUtils bm = new BitmapUtils(getActivity());
               bm.display(imageView,piclist.get(i));
               bm.configDefaultLoadFailedImage(R.drawable.default_gray_bg);
               bm.configDefaultLoadingImage(R.drawable.default_gray_bg);

               final TextView tv = new TextView(getActivity());
               // 隐藏的id文本，点击时取出分类id
               final TextView idtv = new TextView(getActivity());
               idtv.setText(idlist.get(i));

               tv.setText(list.get(i));
               tv.setGravity(Gravity.CENTER);
               tv.setPadding(0, 0, 0, 60);

               ll.addView(imageView,lp);
               ll.addView(tv);
               // Added with zero width and height, so the id text is never visible but the click
               // handler can still read it.
               ll.addView(idtv,0,0);

               if (grid != null) {
                   // A height of WRAP_CONTENT lets each cell grow to fit its image and label.
                   grid.addView(ll,width/11*8/3,ViewGroup.LayoutParams.WRAP_CONTENT);
               }

               ll.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       Intent i = new Intent();
                       // getText returns CharSequence, so both extras are stored as CharSequence
                       // values rather than String.
                       i.putExtra("cataID",idtv.getText());
                       i.putExtra("cataName",tv.getText());
                       i.setClass(getActivity(),SecGoodsList.class);
                       KindsSec_ListMenu.this.startActivity(i);
                   }
               });



           }

       }




        return view;
    }
    @Override
    public void onDestroyView() {
        // Requests a garbage collection before the platform tears down the view; the runtime may
        // ignore it.
        System.gc();
        super.onDestroyView();
    }
}
