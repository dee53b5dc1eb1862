// Stand-in for RecyclerView-FlexibleDivider 1.4 (com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration):
// an item decoration that draws a plain coloured line after each row except the last, and after
// no row that the VisibilityProvider hides.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_SIZE = 2;

    public interface VisibilityProvider {
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    protected final Paint mPaint;
    protected final int mSize;
    protected final VisibilityProvider mVisibilityProvider;

    protected FlexibleDividerDecoration(Builder builder) {
        mPaint = new Paint();
        mPaint.setColor(builder.mColor);
        mSize = builder.mSize;
        mVisibilityProvider = builder.mVisibilityProvider;
    }

    /** Where the line for this child goes, in the parent's coordinates. */
    protected abstract Rect getDividerBound(View child, RecyclerView parent);

    /** Room left beside the child for its line. */
    protected abstract void setItemOffsets(Rect outRect);

    private boolean hasDivider(int position, RecyclerView parent) {
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || position >= adapter.getItemCount() - 1) {
            return false;
        }
        return mVisibilityProvider == null || !mVisibilityProvider.shouldHideDivider(position, parent);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The library groups a GridLayoutManager's cells by span, one divider per row; here each
        // child stands alone.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent.getChildAdapterPosition(child), parent)) {
                c.drawRect(getDividerBound(child, parent), mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(parent.getChildAdapterPosition(view), parent)) {
            setItemOffsets(outRect);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    public static class Builder<T extends Builder> {

        protected final Context mContext;
        /**
         * Given no colour, paint or drawable, the library draws the theme's android:listDivider
         * instead of grey.
         */
        private int mColor = Color.LTGRAY;
        /**
         * No size() setter here, so dividers stay 2 px; the library's Builder has one.
         */
        private int mSize = DEFAULT_SIZE;
        private VisibilityProvider mVisibilityProvider;

        public Builder(Context context) {
            mContext = context;
        }

        @SuppressWarnings("unchecked")
        public T color(int color) {
            mColor = color;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T visibilityProvider(VisibilityProvider provider) {
            mVisibilityProvider = provider;
            return (T) this;
        }
    }
}
