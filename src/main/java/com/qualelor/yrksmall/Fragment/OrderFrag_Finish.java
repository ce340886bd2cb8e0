package com.qualelor.yrksmall.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualelor.yrksmall.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class OrderFrag_Finish extends Fragment {

    /**
     * The framework recreates the fragment through this public no-argument constructor.
     */
    public OrderFrag_Finish() {
        // Required empty public constructor
    }

    /**
     * The layout is inflated with attachToRoot false because the framework adds the returned view
     * to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_frag__finish, container, false);
    }

    @Override
    public void onDestroyView() {
        System.gc();
        super.onDestroyView();
    }
}
