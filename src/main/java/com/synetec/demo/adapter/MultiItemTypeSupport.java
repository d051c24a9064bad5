/*
 * Contract letting an adapter pick a layout and view type per item.
 */
package com.synetec.demo.adapter;

public interface MultiItemTypeSupport<T>
{
    public int getLayoutId(int position, T t);

    public int getViewTypeCount();

    public int getItemViewType(int postion, T t);
}
