package com.elvevik.gou.fragment;

import com.elvevik.gou.filter.ProductItem;

/**
 * 定义促销tab下各fragment的接口方法
 */
public abstract class PromotionBaseFragment extends CacheFragment<ProductItem> {

    // 通知刷新数据
    protected abstract void loadData(int type);
}
