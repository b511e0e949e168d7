/*
 * Base class for simple one-layout list adapters: subclasses supply bindView, and getView inflates
 * the given layout when no view is recycled and passes the view and its element to bindView. The
 * list is supplied through setSource and read directly by getCount, itemForPosition and getView.
 */
package io.bolt.mibwallet.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MyArrayAdapter<E> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private List<E> source;
    private final int layoutResId;

    public MyArrayAdapter(Context context, int layoutResId){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = layoutResId;
    }



    /**
     * Keeps the caller's reference and does not notify observers; call notifyDataSetChanged
     * afterwards so the list redraws.
     */
    public void setSource(List<E> source){
        this.source = source;
    }

    /**
     * Returns the element itself, unlike getItem; null only when no source is set, and an
     * out-of-range position goes to source.get.
     */
    public E itemForPosition(int position) {
        if (source == null)
            return null;

        return source.get(position);
    }

    @Override
    public int getCount() {
        return source != null?source.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, boxed, rather than the element; use itemForPosition to get the
        // element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null){
            view = inflater.inflate(layoutResId, parent, false);
        }

        // source must be set here. getCount returns 0 without a source, so a list view that
        // follows getCount will not call this before setSource.
        E item = source.get(position);
        bindView(view, item);
        return view;
    }

    public abstract void bindView(View view, E item);
}
