/*
 * Builds one plain TextView in code for each category name, with no XML layout. The row at the
 * static SecFrag_Kinds.position gets a white background and green text, and the others get the
 * category background and black text. That index is read inside each getView call, so rows change
 * colour only when the list redraws them.
 */
package com.qualelor.yrksmall.Adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelor.yrksmall.Fragment.SecFrag_Kinds;
import com.qualelor.yrksmall.R;

import java.util.ArrayList;

/**
 * Top-level category names; the row at SecFrag_Kinds.position is shown selected.
 */
public class KindsListViewAdapter extends BaseAdapter {

    private final ArrayList<String> names;
    private final Context context;

    public KindsListViewAdapter(ArrayList<String> names, Context context) {
        this.names = names;
        this.context = context;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) convertView;
        if (text == null) {
            text = new TextView(context);
            // Converts 15 dp to pixels. At density 2.0 this gives 30 px of vertical padding and 15
            // px left and right, and the int cast truncates any fraction.
            int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
            text.setPadding(pad / 2, pad, pad / 2, pad);
            text.setGravity(Gravity.CENTER);
            // Size, gravity and padding are set only when a view is created, and recycled views
            // keep them.
            text.setTextSize(15);
        }
        text.setText(names.get(position));
        boolean selected = position == SecFrag_Kinds.position;
        // Both colours are set on every call, so a recycled row that was selected loses its
        // highlight.
        text.setBackgroundColor(context.getResources().getColor(selected ? R.color.white : R.color.childkinds_bg));
        text.setTextColor(context.getResources().getColor(selected ? R.color.green : R.color.black));
        return text;
    }
}
