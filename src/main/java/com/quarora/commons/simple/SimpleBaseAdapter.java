package com.quarora.commons.simple;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * BaseAdapter over an internal list. Subclasses only have to build rows; those that keep their own
 * list override getCount and getItem instead.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    private final List<T> mItems = new ArrayList<T>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Appends the items (a null collection adds nothing); the list view is not told.
     */
    public void add(Collection<? extends T> items) {
        if (items != null) {
            mItems.addAll(items);
        }
    }

    public void addNotify(Collection<? extends T> items) {
        add(items);
        notifyDataSetChanged();
    }

    /**
     * Replaces the content with the items and refreshes the list view.
     */
    public void addAndClearNotify(Collection<? extends T> items) {
        mItems.clear();
        add(items);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
    }

    public void clearNotify() {
        clear();
        notifyDataSetChanged();
    }
}
