/*
 * Generic BaseAdapter that holds a context, a data list and one row layout id. getView gets a
 * ViewHolder for the row from ViewHolder.get and passes it, along with the row's item, to the
 * subclass's convert, which fills the row.
 */
package com.qualelor.yrksmall.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qualelor.yrksmall.Tools.ViewHolder;

import java.util.List;

/**
 * List adapter over one item layout: subclasses fill each row in convert().
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> datas;
    private final int itemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        this.context = context;
        // The list is kept by reference, so changes to it appear after notifyDataSetChanged
        // without building a new adapter.
        this.datas = datas;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView may be null. It is passed to ViewHolder.get with the layout id, and the
        // returned holder's view is what the list displays.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, itemLayoutId);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item);
}
