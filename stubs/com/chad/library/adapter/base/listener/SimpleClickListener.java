// Stand-in for BaseRecyclerViewAdapterHelper 2.9 (com.chad.library.adapter.base.listener.SimpleClickListener):
// a RecyclerView touch listener that turns taps and long presses on a row of a BaseQuickAdapter
// into item clicks with the row's data position (headers not counted).
package com.chad.library.adapter.base.listener;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat mGestureDetector;
    private RecyclerView recyclerView;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (recyclerView == null) {
            recyclerView = rv;
            mGestureDetector = new GestureDetectorCompat(rv.getContext(), new ItemTouchHelperGestureListener());
        }
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    protected void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    protected void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Only taps on the whole row are handled here; the library also checks the row's
         * registered child views to raise child clicks and shows the row's pressed state, which
         * this stub does not.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            int position = dataPosition(child);
            if (position >= 0) {
                onItemClick((BaseQuickAdapter) recyclerView.getAdapter(), child, position);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            int position = dataPosition(child);
            if (position >= 0) {
                onItemLongClick((BaseQuickAdapter) recyclerView.getAdapter(), child, position);
            }
        }
    }

    /** The data position of a row, or -1 for no row, a header, footer or load-more row. */
    private int dataPosition(View child) {
        if (child == null || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) {
            return -1;
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
        int position = recyclerView.getChildLayoutPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return -1;
        }
        position -= adapter.getHeaderLayoutCount();
        return position < adapter.getData().size() ? position : -1;
    }
}
