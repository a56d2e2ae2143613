/*
 * Base for list adapters: keeps the Context given at construction and one shared static logger,
 * and leaves setting, reading and clearing the items to each subclass.
 */
package com.elvevik.gou.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected static final Logger logger = LoggerFactory.getLogger("elvevik");

    protected Context context;

    abstract public void setItems(List<T> items);
    abstract public List<T> getItems();
    abstract public void clear();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

}
