// Stand-in for BaseRecyclerViewAdapterHelper 2.9 (com.chad.library.adapter.base.listener.OnItemLongClickListener):
// a RecyclerView touch listener whose onSimpleItemLongClick gets long presses on a row, with its
// data position.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemLongClickListener extends SimpleClickListener {

    @Override
    protected void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemLongClick(adapter, view, position);
    }

    public abstract void onSimpleItemLongClick(BaseQuickAdapter adapter, View view, int position);
}
